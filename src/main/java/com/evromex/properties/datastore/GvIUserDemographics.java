/*
 * Defines the property keys, option strings and default selections for three user demographic
 * properties: age bracket, gender and household income. It also declares the accessors that an
 * implementer exposes for them. Each key is built by GvProperties from attribute pairs that
 * combine this namespace, a property name and a display name. Each default is a GvSelection that
 * offers every option of its property, with "Unknown" initially selected.
 */
package com.evromex.properties.datastore;

import com.evromex.properties.GvProperties;
import com.evromex.util.GvSelection;

import java.util.List;

public interface GvIUserDemographics
{  
  /**
   * The namespace is this interface's full class name, which is not a compile-time constant.
   * Fields initialize in textual order, so it must stay declared above the keys that read it.
   */
  public static final String kNAMESPACE = GvIUserDemographics.class.getName();

  /**
   * The attributes alternate name and value in three pairs. Here "ageBracket" is the property name
   * and "Age Bracket" is the display name.
   */
  public static final String kPROPERTY_AGE_BRACKET =
    GvProperties.makePropertyKey(
      GvProperties.makePropertyAttributes(
        GvProperties.kATTRIB_NAMESPACE
         ,kNAMESPACE
         ,GvProperties.kATTRIB_PROPERTY_NAME
         ,"ageBracket"
         ,GvProperties.kATTRIB_DISPLAY_NAME
         ,"Age Bracket"));
  public static final String kPROPERTY_GENDER =
    GvProperties.makePropertyKey(
      GvProperties.makePropertyAttributes(
        GvProperties.kATTRIB_NAMESPACE
         ,kNAMESPACE
         ,GvProperties.kATTRIB_PROPERTY_NAME
         ,"gender"
         ,GvProperties.kATTRIB_DISPLAY_NAME
         ,"Gender"));
  public static final String kPROPERTY_HOUSEHOLD_INCOME =
    GvProperties.makePropertyKey(
      GvProperties.makePropertyAttributes(
        GvProperties.kATTRIB_NAMESPACE
         ,kNAMESPACE
         ,GvProperties.kATTRIB_PROPERTY_NAME
         ,"householdIncome"
         ,GvProperties.kATTRIB_DISPLAY_NAME
         ,"Household Income"));

  /**
   * All three properties use the same text "Unknown", so that option string alone does not tell
   * which property it came from.
   */
  public static final String kPROPERTY_AGE_BRACKET_UNKNOWN = "Unknown";
  public static final String kPROPERTY_AGE_BRACKET_0_TO_17 = "0 to 17";
  public static final String kPROPERTY_AGE_BRACKET_18_TO_24 = "18 to 24";
  public static final String kPROPERTY_AGE_BRACKET_25_TO_34 = "25 to 34";
  public static final String kPROPERTY_AGE_BRACKET_35_TO_44 = "35 to 44";
  public static final String kPROPERTY_AGE_BRACKET_45_TO_54 = "45 to 54";
  public static final String kPROPERTY_AGE_BRACKET_55_TO_64 = "55 to 64";
  public static final String kPROPERTY_AGE_BRACKET_65_PLUS = "65 Plus";
  /**
   * The first array lists the offered options in order, eight here, and the second holds the
   * initial selection. Each DEFAULT is one static instance, shared by every class that reads it.
   */
  public static final List kPROPERTY_AGE_BRACKET_DEFAULT =
    new GvSelection(
      new Object[]{
         kPROPERTY_AGE_BRACKET_UNKNOWN
        ,kPROPERTY_AGE_BRACKET_0_TO_17
        ,kPROPERTY_AGE_BRACKET_18_TO_24
        ,kPROPERTY_AGE_BRACKET_25_TO_34
        ,kPROPERTY_AGE_BRACKET_35_TO_44
        ,kPROPERTY_AGE_BRACKET_45_TO_54
        ,kPROPERTY_AGE_BRACKET_55_TO_64
        ,kPROPERTY_AGE_BRACKET_65_PLUS}
       ,new Object[]{kPROPERTY_AGE_BRACKET_UNKNOWN});

  public static final String kPROPERTY_GENDER_UNKNOWN = "Unknown";
  public static final String kPROPERTY_GENDER_FEMALE = "Female";
  public static final String kPROPERTY_GENDER_MALE = "Male";
  /**
   * The gender default offers three options, with "Unknown" selected.
   */
  public static final List kPROPERTY_GENDER_DEFAULT =
    new GvSelection(
      new Object[]{
         kPROPERTY_GENDER_UNKNOWN
        ,kPROPERTY_GENDER_FEMALE
        ,kPROPERTY_GENDER_MALE}
       ,new Object[]{kPROPERTY_GENDER_UNKNOWN});

  public static final String kPROPERTY_HOUSEHOLD_INCOME_UNKNOWN = "Unknown";
  public static final String kPROPERTY_HOUSEHOLD_INCOME_UNDER_25K = "Less than $25K";
  public static final String kPROPERTY_HOUSEHOLD_INCOME_25K_TO_50K = "$25K to $50K";
  public static final String kPROPERTY_HOUSEHOLD_INCOME_50K_TO_75K = "$50K to $75K";
  public static final String kPROPERTY_HOUSEHOLD_INCOME_75K_TO_100K = "$75K to $100K";
  public static final String kPROPERTY_HOUSEHOLD_INCOME_OVER_100K = "$100K or More";
  /**
   * The income default offers six options, with "Unknown" selected.
   */
  public static final List kPROPERTY_HOUSEHOLD_INCOME_DEFAULT =
    new GvSelection(
      new Object[]{
         kPROPERTY_HOUSEHOLD_INCOME_UNKNOWN
        ,kPROPERTY_HOUSEHOLD_INCOME_UNDER_25K
        ,kPROPERTY_HOUSEHOLD_INCOME_25K_TO_50K
        ,kPROPERTY_HOUSEHOLD_INCOME_50K_TO_75K
        ,kPROPERTY_HOUSEHOLD_INCOME_75K_TO_100K
        ,kPROPERTY_HOUSEHOLD_INCOME_OVER_100K}
       ,new Object[]{kPROPERTY_HOUSEHOLD_INCOME_UNKNOWN});

  /**
   * These accessors pass whole GvSelection objects, holding both the offered options and the
   * current choice, rather than a single chosen string.
   */
  public GvSelection getAgeBracket();  
  public GvSelection getGender();  
  public GvSelection getHouseholdIncome();  
  public void setAgeBracket(GvSelection ageBracket);  
  public void setGender(GvSelection gender);  
  public void setHouseholdIncome(GvSelection householdIncome);  
  
}
