package com.evromex.properties.datastore;

import com.evromex.properties.GvIPersistence;
import com.evromex.properties.GvProperties;
import com.evromex.util.GvSelection;

import java.util.Map;

/**
* This class extends {@link GvPropertiesTable} to provide a collection of non-sensitive information associated with a user.<p/>
*
*/
public class GvUserDemographics extends GvPropertiesTable implements GvIUserDemographics
{
/**
 * Registers the parent table's persistence delegate for this class, so it is saved and restored as
 * a table.
 */
static
  {
/*
* Persist GvUserDemographics using the GvPropertiesTable persistence delegate.
*
*/
GvIPersistence persistenceService = GvProperties.getPersistenceService();
persistenceService.setDefaultPersistenceDelegate (GvUserDemographics.class, persistenceService.getDefaultPersistenceDelegate (GvPropertiesTable.class));
  }

public GvUserDemographics()
{
super();
}

/**
* Create a new instance from the specified initial entries.
*
*/
public GvUserDemographics(Object[][] initialEntries)
{
super(initialEntries);
}

/**
* Create a new instance from the specified initial entries.
*
*/
public GvUserDemographics(Map[] initialProperties)
{
super (initialProperties);
}

/**
* Get the age bracket.
*
* @return  The age bracket.
*/
public GvSelection getAgeBracket()
{
return (GvSelection)this.getProperty (GvIUserDemographics.kPROPERTY_AGE_BRACKET);
}

/**
* Get the gender.
*
* @return  The gender.
*/
public GvSelection getGender()
{
return (GvSelection)this.getProperty (GvIUserDemographics.kPROPERTY_GENDER);
}

/**
* Get the household income.
*
* @return  The household income.
*/
public GvSelection getHouseholdIncome()
{
return (GvSelection)this.getProperty (GvIUserDemographics.kPROPERTY_HOUSEHOLD_INCOME);
}

/**
* Get the initial value of the specified property.
*
*/
@Override
public Object getPropertyInitialValue(String propertyKey)
{
// Each demographic key starts at its interface default. Matching is by reference to the constants,
// so equal strings from elsewhere fall through to the parent.
Object value = null;
if (propertyKey == GvIUserDemographics.kPROPERTY_AGE_BRACKET)
  {
 value = kPROPERTY_AGE_BRACKET_DEFAULT; 
  }
else if (propertyKey == GvIUserDemographics.kPROPERTY_GENDER)
  {
 value = kPROPERTY_GENDER_DEFAULT;
  }
else if (propertyKey == GvIUserDemographics.kPROPERTY_HOUSEHOLD_INCOME)
  {
 value = kPROPERTY_HOUSEHOLD_INCOME_DEFAULT;
  }
else
  {
 value = super.getPropertyInitialValue (propertyKey);
  }   
return value;
}

/**
* Set the age bracket.
*
* @param   ageBracket The age bracket.
*/
public void setAgeBracket(GvSelection ageBracket)
{
this.setProperty (GvIUserDemographics.kPROPERTY_AGE_BRACKET, ageBracket);
}

/**
* Set the gender.
*
* @param   gender  The gender.
*/
public void setGender(GvSelection gender)
{
this.setProperty (GvIUserDemographics.kPROPERTY_GENDER, gender);
}

/**
* Set the household income.
*
* @param   householeIncome The household income.
*/
public void setHouseholdIncome(GvSelection householeIncome)
{
this.setProperty (GvIUserDemographics.kPROPERTY_HOUSEHOLD_INCOME, householeIncome);
}
}
