/*
 * Declares the personal-information record as property keys, fixed choice values and an activity
 * taxonomy, plus four typed accessors. Most keys are built by GvProperties.makePropertyKey from
 * attribute pairs that share the namespace kNAMESPACE, so each key carries its namespace, stored
 * property name and display label. The taxonomy is held in three tables that chain together:
 * descriptions grouped by category, description to activity code, and activity code to category.
 * All fields are interface constants. Keys built by method calls are set once, in textual order,
 * when the interface is initialized.
 */
package com.evromex.properties.datastore;

import com.evromex.properties.GvProperties;
import com.evromex.util.GvSelection;
import com.evromex.util.InitializableHashtable;

import java.util.List;
import java.util.Map;

/**
 * All fields below are implicitly public static final. The initializers that call GvProperties or
 * build tables run when the interface is first initialized. Plain string literals such as the
 * activity codes are compile-time constants that callers inline, so reading one of them does not
 * start that initialization.
 */
public interface GvIPersonalInfo extends GvIObjectInfo
{
    /**
     * Kept as its own constant because it is also the display-name attribute of
     * kPROPERTY_ORGANIZATION_TIN further down. Editing this text therefore changes that key's
     * display label as well as anything that shows this short description directly.
     */
    public static final String kPROPERTY_ORGANIZATION_TIN_SHORT_DSC = "Tax ID Number";


    //-------------------------------------------------------------------------
    //  PROPERTY KEYS
    //-------------------------------------------------------------------------

    public static final String kNAMESPACE = "com.evromex.properties.datastore.GvPersonalInfo";


    /**
     * Arguments to makePropertyAttributes go in attribute-name, value pairs: namespace, then
     * property name, then display name. The property name ("activities" here) is what identifies
     * the stored property within kNAMESPACE. The display name is only a label, so it can be
     * reworded without changing which property the key refers to.
     */
    public static final String kPROPERTY_ACTIVITIES =

           GvProperties.makePropertyKey(
           GvProperties.makePropertyAttributes(
           GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
           GvProperties.kATTRIB_PROPERTY_NAME, "activities",
           GvProperties.kATTRIB_DISPLAY_NAME, "Primary Activities") );

    /**
     * The stored property names of the address keys carry a digit between "address" and the field:
     * Street 1, City 2, State 3, PostalCode 4, Country 5, EMail 6. The digit is part of the name,
     * so code that refers to these properties must use these constants or the exact names such as
     * "address2City", never "city" or "addressCity".
     */
    public static final String kPROPERTY_ADDRESS_CITY =

           GvProperties.makePropertyKey(
           GvProperties.makePropertyAttributes(
           GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
           GvProperties.kATTRIB_PROPERTY_NAME, "address2City",
           GvProperties.kATTRIB_DISPLAY_NAME, "City") );

    public static final String kPROPERTY_ADDRESS_COUNTRY =

           GvProperties.makePropertyKey(
           GvProperties.makePropertyAttributes(
           GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
           GvProperties.kATTRIB_PROPERTY_NAME, "address5Country",
           GvProperties.kATTRIB_DISPLAY_NAME, "Country") );

    /**
     * Only the display label says "ZIP Code". The stored name stays "address4PostalCode", so
     * relabelling for other countries does not change the key.
     */
    public static final String kPROPERTY_ADDRESS_POSTAL_CODE =

           GvProperties.makePropertyKey(
           GvProperties.makePropertyAttributes(
           GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
           GvProperties.kATTRIB_PROPERTY_NAME, "address4PostalCode",
           GvProperties.kATTRIB_DISPLAY_NAME, "ZIP Code") );

    public static final String kPROPERTY_ADDRESS_STATE =

           GvProperties.makePropertyKey(
           GvProperties.makePropertyAttributes(
           GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
           GvProperties.kATTRIB_PROPERTY_NAME, "address3State",
           GvProperties.kATTRIB_DISPLAY_NAME, "State") );

    public static final String kPROPERTY_ADDRESS_STREET =

           GvProperties.makePropertyKey(
           GvProperties.makePropertyAttributes(
           GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
           GvProperties.kATTRIB_PROPERTY_NAME, "address1Street",
           GvProperties.kATTRIB_DISPLAY_NAME, "Street Address") );

    /**
     * Although it holds an e-mail address, this key follows the numbered address naming pattern
     * ("address6EMail") and sits in the same namespace as the postal address fields.
     */
    public static final String kPROPERTY_ADDRESS_EMAIL =

           GvProperties.makePropertyKey(
           GvProperties.makePropertyAttributes(
           GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
           GvProperties.kATTRIB_PROPERTY_NAME, "address6EMail",
           GvProperties.kATTRIB_DISPLAY_NAME, "EMail Address") );

    public static final String kPROPERTY_DEMOGRAPHICS =

           GvProperties.makePropertyKey(
           GvProperties.makePropertyAttributes(
           GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
           GvProperties.kATTRIB_PROPERTY_NAME, "demographics",
           GvProperties.kATTRIB_DISPLAY_NAME, "Demographics") );

    public static final String kPROPERTY_FACEBOOK_PAGE_ACCESS_TOKEN =

           GvProperties.makePropertyKey(
           GvProperties.makePropertyAttributes(
           GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
           GvProperties.kATTRIB_PROPERTY_NAME, "facebookPageAccessToken",
           GvProperties.kATTRIB_DISPLAY_NAME, "Facebook Page Access Token") );

    public static final String kPROPERTY_NAME_FIRST =

           GvProperties.makePropertyKey(
           GvProperties.makePropertyAttributes(
           GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
           GvProperties.kATTRIB_PROPERTY_NAME, "nameFirst",
           GvProperties.kATTRIB_DISPLAY_NAME, "First Name") );

    public static final String kPROPERTY_NAME_LAST =

           GvProperties.makePropertyKey(
           GvProperties.makePropertyAttributes(
           GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
           GvProperties.kATTRIB_PROPERTY_NAME, "nameLast",
           GvProperties.kATTRIB_DISPLAY_NAME, "Last Name") );

    public static final String kPROPERTY_NAME_INITIAL =

           GvProperties.makePropertyKey(
           GvProperties.makePropertyAttributes(
           GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
           GvProperties.kATTRIB_PROPERTY_NAME, "nameInitial",
           GvProperties.kATTRIB_DISPLAY_NAME, "Middle Initial") );


    /**
     * The display name comes from kPROPERTY_ORGANIZATION_TIN_SHORT_DSC rather than a literal, so
     * the label here and that short description always match.
     */
    public static final String kPROPERTY_ORGANIZATION_TIN =

           GvProperties.makePropertyKey(
           GvProperties.makePropertyAttributes(
           GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
           GvProperties.kATTRIB_PROPERTY_NAME, "organizationTIN",
           GvProperties.kATTRIB_DISPLAY_NAME, kPROPERTY_ORGANIZATION_TIN_SHORT_DSC) );

    /**
     * Unlike every other key in this interface, this one uses the two-argument makePropertyKey
     * overload with the namespace and name only. No display-name attribute is passed, so whatever
     * label it gets is decided inside GvProperties.
     */
    public static final String kPROPERTY_USER_ID=
            GvProperties.makePropertyKey(kNAMESPACE, "userId");



    //-------------------------------------------------------------------------
    //  PROPERTY VALUES
    //-------------------------------------------------------------------------

    public static final String kPROPERTY_ENTITY_TYPE_INDIVIDUAL              = "An Individual";
    /**
     * The entity-type values are full display sentences. The selection list below holds exactly
     * these strings, so any code comparing a chosen entity type must compare against these
     * constants. An edited literal would no longer match values already held elsewhere.
     */
    public static final String kPROPERTY_ENTITY_TYPE_CORPORATION             = "A Corporation";
    public static final String kPROPERTY_ENTITY_TYPE_NON_PROFIT_30           = "A NonProfit Organization Offering 30% Tax Deduction";
    public static final String kPROPERTY_ENTITY_TYPE_NON_PROFIT_50           = "A NonProfit Organization Offering 50% Tax Deduction";
    public static final String kPROPERTY_ENTITY_TYPE_NOT_FOR_PROFIT          = "A Not-for-Profit Corporation";
    /**
     * The first array lists all five entity types in presentation order. That order differs from
     * the declaration order above: not-for-profit comes before the two non-profit percentages. The
     * second array names kPROPERTY_ENTITY_TYPE_INDIVIDUAL alone. What the two arrays mean to the
     * list is determined by GvSelection.
     */
    public static final List kPROPERTY_ENTITY_TYPES_AVAILABLE_DEFAULT =
        new GvSelection(new Object[] { kPROPERTY_ENTITY_TYPE_INDIVIDUAL,
                                       kPROPERTY_ENTITY_TYPE_CORPORATION,
                                       kPROPERTY_ENTITY_TYPE_NOT_FOR_PROFIT,
                                       kPROPERTY_ENTITY_TYPE_NON_PROFIT_30,
                                       kPROPERTY_ENTITY_TYPE_NON_PROFIT_50},

                        new Object[] { kPROPERTY_ENTITY_TYPE_INDIVIDUAL } );

    /**
     * These nine category labels are the keys of kACTIVITIES_DSC_BY_CATEGORY and the values of
     * kCATEGORY_BY_ACTIVITY. They are human-readable text, so a reworded label must be changed
     * here and nowhere else, because both tables reference these constants rather than literals.
     */
    public static final String kACTIVITY_CATEGORY_ANIMALS           = "Animals";
    public static final String kACTIVITY_CATEGORY_ARTS              = "Arts, Culture, Humanities";
    public static final String kACTIVITY_CATEGORY_EDUCATION         = "Education";
    public static final String kACTIVITY_CATEGORY_ENVIRONMENT       = "Environment";
    public static final String kACTIVITY_CATEGORY_HEALTH            = "Health";
    public static final String kACTIVITY_CATEGORY_HUMAN_SVCS        = "Human Services";
    public static final String kACTIVITY_CATEGORY_INTERNATIONAL     = "International";
    public static final String kACTIVITY_CATEGORY_PUBLIC_BENEFIT     = "Public Benefit";
    public static final String kACTIVITY_CATEGORY_RELIGION           = "Religion";

    /**
     * Activity codes, 33 in all. Each appears once as a key in kCATEGORY_BY_ACTIVITY and once as a
     * value in kACTIVITY_BY_ACTIVITY_DSC. A new activity needs a code here, a description in the
     * next block, and an entry in each of the three tables. Otherwise lookups for it return null
     * from the map where it is missing.
     */
    public static final String kACTIVITY_ANIMAL_WELFARE              = "AnimalWelfare";
    public static final String kACTIVITY_ANIMAL_CONSERVATION         = "AnimalConservation";
    public static final String kACTIVITY_ZOOS                        = "Zoos";
    public static final String kACTIVITY_LIBRARIES                   = "Libraries";
    public static final String kACTIVITY_MUSEUMS                     = "Museums";
    public static final String kACTIVITY_ART_PERFORMANCE             = "PerformingArts";
    public static final String kACTIVITY_PUBLIC_MEDIA                = "PublicMedia";
    public static final String kACTIVITY_PUBLIC_COLLEGE              = "PublicColleges";
    public static final String kACTIVITY_PRIVATE_SCHOOL              = "PrivateSchools";
    public static final String kACTIVITY_EDUCATIONAL_PROGRAMS        = "EducationPrograms";
    public static final String kACTIVITY_PRIVATE_COLLEGE             = "PrivateColleges";
    public static final String kACTIVITY_ENVIRONMENTAL_PROTECTION    = "EnvironmentalProtection";
    public static final String kACTIVITY_PARKS                       = "Parks";
    public static final String kACTIVITY_DISEASE                     = "Disease";
    public static final String kACTIVITY_HEALTH_TREATMENT            = "HealthTreatment";
    public static final String kACTIVITY_MEDICAL_RESEARCH            = "MedicalResearch";
    public static final String kACTIVITY_FAMILY_SERVICES             = "FamilyServices";
    public static final String kACTIVITY_YOUTH_SERVICES              = "YouthServices";
    public static final String kACTIVITY_FOOD_DISTRIBUTION           = "FoodDistribution";
    public static final String kACTIVITY_HUMAN_SERVICES              = "HumanServices";
    public static final String kACTIVITY_HOMELESS_SERVICES           = "HomelessServices";
    public static final String kACTIVITY_SOCIAL_SERVICES             = "SocialServices";
    public static final String kACTIVITY_RELIEF_SERVICES             = "ReliefServices";
    public static final String kACTIVITY_INTERNATIONAL_PEACE         = "InternationalPeace";
    public static final String kACTIVITY_RELIEF_SUPPLIES             = "ReliefSupplies";
    public static final String kACTIVITY_COUNTRY_SUPPORT             = "CountrySupport";
    public static final String kACTIVITY_CIVIL_RIGHTS                = "CivilRights";
    public static final String kACTIVITY_BENEFIT_FUNDRAISING         = "BenefitFundraising";
    public static final String kACTIVITY_PUBLIC_POLICY               = "Research and Public Policy Institutions";
    public static final String kACTIVITY_COMMUNITY_FOUNDATION        = "CommunityFoundations";
    public static final String kACTIVITY_COMMUNITY_HOUSING           = "CommunityHousing";
    public static final String kACTIVITY_RELIGIOUS                   = "ReligiousActivities";
    public static final String kACTIVITY_RELIGIOUS_MEDIA             = "ReligiousMedia";

    /**
     * One description per activity code, in the same order as the codes: 33 strings, all distinct.
     * Each appears in exactly one category array of kACTIVITIES_DSC_BY_CATEGORY and once as a key
     * of kACTIVITY_BY_ACTIVITY_DSC. Distinctness matters because a duplicate description would
     * collide as a key in that reverse table, so only one of the two activities could be reached.
     */
    public static final String kACTIVITY_ANIMAL_WELFARE_DSC          = "Animal Rights, Welfare, and Services";
    public static final String kACTIVITY_ANIMAL_CONSERVATION_DSC     = "Wildlife Conservation";
    public static final String kACTIVITY_ZOOS_DSC                    = "Zoos and Aquariums";
    public static final String kACTIVITY_LIBRARIES_DSC               = "Libraries, Historical Societies and Landmark Preservation";
    public static final String kACTIVITY_MUSEUMS_DSC                 = "Museums";
    public static final String kACTIVITY_ART_PERFORMANCE_DSC         = "Performing Arts";
    public static final String kACTIVITY_PUBLIC_MEDIA_DSC            = "Public Broadcasting and Media";
    public static final String kACTIVITY_PUBLIC_COLLEGE_DSC          = "Universities, Graduate Schools, and Technological Institutes";
    public static final String kACTIVITY_PRIVATE_SCHOOL_DSC          = "Private Elementary and Secondary Schools";
    public static final String kACTIVITY_EDUCATIONAL_PROGRAMS_DSC    = "Other Education Programs and Services";
    public static final String kACTIVITY_PRIVATE_COLLEGE_DSC         = "Private Liberal Arts Colleges";
    public static final String kACTIVITY_ENVIRONMENTAL_PROTECTION_DSC= "Environmental Protection and Conservation";
    public static final String kACTIVITY_PARKS_DSC                   = "Botanical Gardens, Parks, and Nature Centers";
    public static final String kACTIVITY_DISEASE_DSC                 = "Diseases, Disorders, and Disciplines";
    public static final String kACTIVITY_HEALTH_TREATMENT_DSC        = "Treatment and Prevention Services";
    public static final String kACTIVITY_MEDICAL_RESEARCH_DSC        = "Medical Research";
    public static final String kACTIVITY_FAMILY_SERVICES_DSC         = "Children's and Family Services";
    public static final String kACTIVITY_YOUTH_SERVICES_DSC          = "Youth Development, Shelter, and Crisis Services";
    public static final String kACTIVITY_FOOD_DISTRIBUTION_DSC       = "Food Banks, Food Pantries, and Food Distribution";
    public static final String kACTIVITY_HUMAN_SERVICES_DSC          = "Multipurpose Human Service Organizations";
    public static final String kACTIVITY_HOMELESS_SERVICES_DSC       = "Homeless Services";
    public static final String kACTIVITY_SOCIAL_SERVICES_DSC         = "Social Services";
    public static final String kACTIVITY_RELIEF_SERVICES_DSC         = "Development and Relief Services";
    public static final String kACTIVITY_INTERNATIONAL_PEACE_DSC     = "International Peace, Security, and Affairs";
    public static final String kACTIVITY_RELIEF_SUPPLIES_DSC         = "Humanitarian Relief Supplies";
    public static final String kACTIVITY_COUNTRY_SUPPORT_DSC         = "Single Country Support Organizations";
    public static final String kACTIVITY_CIVIL_RIGHTS_DSC            = "Advocacy and Civil Rights";
    public static final String kACTIVITY_BENEFIT_FUNDRAISING_DSC     = "Fundraising Organizations";
    public static final String kACTIVITY_PUBLIC_POLICY_DSC           = "Research and Public Policy Institutions";
    public static final String kACTIVITY_COMMUNITY_FOUNDATION_DSC    = "Community Foundations";
    public static final String kACTIVITY_COMMUNITY_HOUSING_DSC       = "Community and Housing Development";
    public static final String kACTIVITY_RELIGIOUS_DSC               = "Religious Activities";
    public static final String kACTIVITY_RELIGIOUS_MEDIA_DSC         = "Religious Media and Broadcasting";



    /**
     * Maps each category label to a String array of activity descriptions. Each row of the
     * Object[][] is a {key, value} pair handed to InitializableHashtable. Example:
     * get(kACTIVITY_CATEGORY_ENVIRONMENT) returns the two-element array {"Environmental Protection
     * and Conservation", "Botanical Gardens, Parks, and Nature Centers"}. Within a category the
     * array keeps the order written here. The arrays hold descriptions, not codes, so turning a
     * picked entry into a code goes through kACTIVITY_BY_ACTIVITY_DSC. The category sizes are 3,
     * 4, 4, 2, 3, 6, 4, 5 and 2, which total the 33 activities.
     */
    public static final Map kACTIVITIES_DSC_BY_CATEGORY =
         new InitializableHashtable
            (new Object[][]
                {
                     { kACTIVITY_CATEGORY_ANIMALS, new String[]
                        { kACTIVITY_ANIMAL_WELFARE_DSC,
                          kACTIVITY_ANIMAL_CONSERVATION_DSC,
                          kACTIVITY_ZOOS_DSC
                        }
                     }

                     ,

                     { kACTIVITY_CATEGORY_ARTS, new String[]
                        { kACTIVITY_LIBRARIES_DSC,
                          kACTIVITY_MUSEUMS_DSC,
                          kACTIVITY_ART_PERFORMANCE_DSC,
                          kACTIVITY_PUBLIC_MEDIA_DSC
                        }
                     }

                     ,

                     { kACTIVITY_CATEGORY_EDUCATION, new String[]
                        { kACTIVITY_PUBLIC_COLLEGE_DSC,
                          kACTIVITY_PRIVATE_SCHOOL_DSC,
                          kACTIVITY_EDUCATIONAL_PROGRAMS_DSC,
                          kACTIVITY_PRIVATE_COLLEGE_DSC
                        }
                     }

                     ,

                     { kACTIVITY_CATEGORY_ENVIRONMENT, new String[]
                        { kACTIVITY_ENVIRONMENTAL_PROTECTION_DSC,
                          kACTIVITY_PARKS_DSC
                        }
                     }

                     ,

                     { kACTIVITY_CATEGORY_HEALTH, new String[]
                        { kACTIVITY_DISEASE_DSC,
                          kACTIVITY_HEALTH_TREATMENT_DSC,
                          kACTIVITY_MEDICAL_RESEARCH_DSC
                        }
                     }

                     ,

                     { kACTIVITY_CATEGORY_HUMAN_SVCS, new String[]
                        { kACTIVITY_FAMILY_SERVICES_DSC,
                          kACTIVITY_YOUTH_SERVICES_DSC,
                          kACTIVITY_FOOD_DISTRIBUTION_DSC,
                          kACTIVITY_HUMAN_SERVICES_DSC,
                          kACTIVITY_HOMELESS_SERVICES_DSC,
                          kACTIVITY_SOCIAL_SERVICES_DSC
                        }
                     }

                     ,

                     { kACTIVITY_CATEGORY_INTERNATIONAL, new String[]
                        { kACTIVITY_RELIEF_SERVICES_DSC,
                          kACTIVITY_INTERNATIONAL_PEACE_DSC,
                          kACTIVITY_RELIEF_SUPPLIES_DSC,
                          kACTIVITY_COUNTRY_SUPPORT_DSC
                        }
                     }

                     ,

                     { kACTIVITY_CATEGORY_PUBLIC_BENEFIT, new String[]
                        { kACTIVITY_CIVIL_RIGHTS_DSC,
                          kACTIVITY_BENEFIT_FUNDRAISING_DSC,
                          kACTIVITY_PUBLIC_POLICY_DSC,
                          kACTIVITY_COMMUNITY_FOUNDATION_DSC,
                          kACTIVITY_COMMUNITY_HOUSING_DSC
                        }
                     }

                     ,

                     { kACTIVITY_CATEGORY_RELIGION, new String[]
                        { kACTIVITY_RELIGIOUS_DSC,
                          kACTIVITY_RELIGIOUS_MEDIA_DSC
                        }
                     }
                }
            );

    /**
     * Maps each activity code to its category label, so it runs the other way from
     * kACTIVITIES_DSC_BY_CATEGORY but is keyed by code instead of description. Example:
     * get("Zoos") gives "Animals". Every row must name the same category under which the matching
     * description is listed in the table above. Moving an activity between categories therefore
     * means editing both tables, or the two directions will disagree.
     */
    public static final Map kCATEGORY_BY_ACTIVITY =
         new InitializableHashtable
             (new String[][]
                {
                     { kACTIVITY_ANIMAL_WELFARE, kACTIVITY_CATEGORY_ANIMALS },
                     { kACTIVITY_ANIMAL_CONSERVATION, kACTIVITY_CATEGORY_ANIMALS },
                     { kACTIVITY_ZOOS, kACTIVITY_CATEGORY_ANIMALS },
                     { kACTIVITY_LIBRARIES, kACTIVITY_CATEGORY_ARTS },
                     { kACTIVITY_MUSEUMS, kACTIVITY_CATEGORY_ARTS },
                     { kACTIVITY_ART_PERFORMANCE, kACTIVITY_CATEGORY_ARTS },
                     { kACTIVITY_PUBLIC_MEDIA, kACTIVITY_CATEGORY_ARTS },
                     { kACTIVITY_PUBLIC_COLLEGE, kACTIVITY_CATEGORY_EDUCATION },
                     { kACTIVITY_PRIVATE_SCHOOL, kACTIVITY_CATEGORY_EDUCATION },
                     { kACTIVITY_EDUCATIONAL_PROGRAMS, kACTIVITY_CATEGORY_EDUCATION },
                     { kACTIVITY_PRIVATE_COLLEGE, kACTIVITY_CATEGORY_EDUCATION },
                     { kACTIVITY_ENVIRONMENTAL_PROTECTION, kACTIVITY_CATEGORY_ENVIRONMENT },
                     { kACTIVITY_PARKS, kACTIVITY_CATEGORY_ENVIRONMENT },
                     { kACTIVITY_DISEASE, kACTIVITY_CATEGORY_HEALTH },
                     { kACTIVITY_HEALTH_TREATMENT, kACTIVITY_CATEGORY_HEALTH },
                     { kACTIVITY_MEDICAL_RESEARCH, kACTIVITY_CATEGORY_HEALTH },
                     { kACTIVITY_FAMILY_SERVICES, kACTIVITY_CATEGORY_HUMAN_SVCS },
                     { kACTIVITY_YOUTH_SERVICES, kACTIVITY_CATEGORY_HUMAN_SVCS },
                     { kACTIVITY_FOOD_DISTRIBUTION, kACTIVITY_CATEGORY_HUMAN_SVCS },
                     { kACTIVITY_HUMAN_SERVICES, kACTIVITY_CATEGORY_HUMAN_SVCS },
                     { kACTIVITY_HOMELESS_SERVICES, kACTIVITY_CATEGORY_HUMAN_SVCS },
                     { kACTIVITY_SOCIAL_SERVICES, kACTIVITY_CATEGORY_HUMAN_SVCS },
                     { kACTIVITY_RELIEF_SERVICES, kACTIVITY_CATEGORY_INTERNATIONAL },
                     { kACTIVITY_INTERNATIONAL_PEACE, kACTIVITY_CATEGORY_INTERNATIONAL },
                     { kACTIVITY_RELIEF_SUPPLIES, kACTIVITY_CATEGORY_INTERNATIONAL },
                     { kACTIVITY_COUNTRY_SUPPORT, kACTIVITY_CATEGORY_INTERNATIONAL },
                     { kACTIVITY_CIVIL_RIGHTS, kACTIVITY_CATEGORY_PUBLIC_BENEFIT },
                     { kACTIVITY_BENEFIT_FUNDRAISING, kACTIVITY_CATEGORY_PUBLIC_BENEFIT },
                     { kACTIVITY_PUBLIC_POLICY, kACTIVITY_CATEGORY_PUBLIC_BENEFIT },
                     { kACTIVITY_COMMUNITY_FOUNDATION, kACTIVITY_CATEGORY_PUBLIC_BENEFIT },
                     { kACTIVITY_COMMUNITY_HOUSING, kACTIVITY_CATEGORY_PUBLIC_BENEFIT },
                     { kACTIVITY_RELIGIOUS, kACTIVITY_CATEGORY_RELIGION },
                     { kACTIVITY_RELIGIOUS_MEDIA, kACTIVITY_CATEGORY_RELIGION }
                }
             );


    /**
     * Maps each description back to its activity code, closing the loop between the other two
     * tables. Example: "Zoos and Aquariums" maps to "Zoos" here, and kCATEGORY_BY_ACTIVITY then
     * maps "Zoos" to "Animals". Lookups match the exact description text, so a description edited
     * in its constant but looked up through an older literal returns null.
     */
    public static final Map kACTIVITY_BY_ACTIVITY_DSC =
            new InitializableHashtable
               (new String[][]
                   {
                        { kACTIVITY_ANIMAL_WELFARE_DSC, kACTIVITY_ANIMAL_WELFARE },
                        { kACTIVITY_ANIMAL_CONSERVATION_DSC, kACTIVITY_ANIMAL_CONSERVATION },
                        { kACTIVITY_ZOOS_DSC, kACTIVITY_ZOOS },
                        { kACTIVITY_LIBRARIES_DSC, kACTIVITY_LIBRARIES },
                        { kACTIVITY_MUSEUMS_DSC, kACTIVITY_MUSEUMS },
                        { kACTIVITY_ART_PERFORMANCE_DSC, kACTIVITY_ART_PERFORMANCE },
                        { kACTIVITY_PUBLIC_MEDIA_DSC, kACTIVITY_PUBLIC_MEDIA },
                        { kACTIVITY_PUBLIC_COLLEGE_DSC, kACTIVITY_PUBLIC_COLLEGE },
                        { kACTIVITY_PRIVATE_SCHOOL_DSC, kACTIVITY_PRIVATE_SCHOOL },
                        { kACTIVITY_EDUCATIONAL_PROGRAMS_DSC, kACTIVITY_EDUCATIONAL_PROGRAMS },
                        { kACTIVITY_PRIVATE_COLLEGE_DSC, kACTIVITY_PRIVATE_COLLEGE },
                        { kACTIVITY_ENVIRONMENTAL_PROTECTION_DSC, kACTIVITY_ENVIRONMENTAL_PROTECTION },
                        { kACTIVITY_PARKS_DSC, kACTIVITY_PARKS },
                        { kACTIVITY_DISEASE_DSC, kACTIVITY_DISEASE },
                        { kACTIVITY_HEALTH_TREATMENT_DSC, kACTIVITY_HEALTH_TREATMENT },
                        { kACTIVITY_MEDICAL_RESEARCH_DSC, kACTIVITY_MEDICAL_RESEARCH },
                        { kACTIVITY_FAMILY_SERVICES_DSC, kACTIVITY_FAMILY_SERVICES },
                        { kACTIVITY_YOUTH_SERVICES_DSC, kACTIVITY_YOUTH_SERVICES },
                        { kACTIVITY_FOOD_DISTRIBUTION_DSC, kACTIVITY_FOOD_DISTRIBUTION },
                        { kACTIVITY_HUMAN_SERVICES_DSC, kACTIVITY_HUMAN_SERVICES },
                        { kACTIVITY_HOMELESS_SERVICES_DSC, kACTIVITY_HOMELESS_SERVICES },
                        { kACTIVITY_SOCIAL_SERVICES_DSC, kACTIVITY_SOCIAL_SERVICES },
                        { kACTIVITY_RELIEF_SERVICES_DSC, kACTIVITY_RELIEF_SERVICES },
                        { kACTIVITY_INTERNATIONAL_PEACE_DSC, kACTIVITY_INTERNATIONAL_PEACE },
                        { kACTIVITY_RELIEF_SUPPLIES_DSC, kACTIVITY_RELIEF_SUPPLIES },
                        { kACTIVITY_COUNTRY_SUPPORT_DSC, kACTIVITY_COUNTRY_SUPPORT },
                        { kACTIVITY_CIVIL_RIGHTS_DSC, kACTIVITY_CIVIL_RIGHTS },
                        { kACTIVITY_BENEFIT_FUNDRAISING_DSC, kACTIVITY_BENEFIT_FUNDRAISING },
                        { kACTIVITY_PUBLIC_POLICY_DSC, kACTIVITY_PUBLIC_POLICY },
                        { kACTIVITY_COMMUNITY_FOUNDATION_DSC, kACTIVITY_COMMUNITY_FOUNDATION },
                        { kACTIVITY_COMMUNITY_HOUSING_DSC, kACTIVITY_COMMUNITY_HOUSING },
                        { kACTIVITY_RELIGIOUS_DSC, kACTIVITY_RELIGIOUS },
                        { kACTIVITY_RELIGIOUS_MEDIA_DSC, kACTIVITY_RELIGIOUS_MEDIA }
                   }
               );


    /**
     * These four typed accessors are the only methods this interface declares. Everything above
     * them is constant data, so an implementing class adds just these to what GvIObjectInfo
     * requires. Each returns a typed value rather than going through a property key.
     */
    GvIUserDemographics getDemographics();
    String getEMailAddress();
    String getFirstName();
    String getLastName();



}
