package com.evromex.properties.datastore;

import com.evromex.properties.GvProperties;

/**
 * <p> GvUserConfiguration is a programmatic representation of the properties defined to allow
 * customers to interact with the offerings.</p>
 *
 * @see GvIObjectInfo
 * @see GvIDatastoreAgent
 * @see GvIPersonalInfo
 * @see GvIPropertiesOwner
 * @see GvIPropertiesStore
 */
public interface GvIUserConfiguration
    extends GvIPropertiesStore, Cloneable
{

    /**
     * All keys below are built in this namespace, so it must stay the same for stored user
     * configurations to keep resolving.
     */
    public static final String kNAMESPACE  = "com.evromex.properties.datastore.GvUserConfiguration";
    
    /**
     * Each key combines the namespace, a stored property name and a display name. Renaming the
     * property name orphans values saved under the old key.
     */
    public static final String kPROPERTY_ALIAS =
        GvProperties.makePropertyKey(
        GvProperties.makePropertyAttributes(
        GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
        GvProperties.kATTRIB_PROPERTY_NAME, "alias",
        GvProperties.kATTRIB_DISPLAY_NAME, "Nickname") );
    
    /**
     * Kept as an ordinary property of this store, under the same key scheme as the other fields.
     */
    public static final String kPROPERTY_PASSWORD =
        GvProperties.makePropertyKey(
        GvProperties.makePropertyAttributes(
        GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
        GvProperties.kATTRIB_PROPERTY_NAME, "password",
        GvProperties.kATTRIB_DISPLAY_NAME, "Password") );
    
    /**
     * The value under this key is expected to be the GvIPersonalInfo that getPersonalInfo returns,
     * which may be null.
     */
    public static final String kPROPERTY_PERSONAL_INFO =
        GvProperties.makePropertyKey(
        GvProperties.makePropertyAttributes(
        GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
        GvProperties.kATTRIB_PROPERTY_NAME, "personalInfo",
        GvProperties.kATTRIB_DISPLAY_NAME, "Personal Info") );

    public static final String kPROPERTY_SIGNATURE_CERTIFICATE_ALIAS =
        GvProperties.makePropertyKey(
        GvProperties.makePropertyAttributes(
        GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
        GvProperties.kATTRIB_PROPERTY_NAME, "signatureCertificateAlias",
        GvProperties.kATTRIB_DISPLAY_NAME, "Signature Certificate Alias") );

    /**
     * The alias used when no signature certificate alias has been set.
     */
    public static final String kPROPERTY_SIGNATURE_CERTIFICATE_ALIAS_DEFAULT = "My Signature Certificate";
    /**
     * The default file name used when a user configuration is archived.
     */
    public static final String kARCHIVE_FILENAME_DEFAULT   = "User.zml";



    /**
     * Retrieve the property value for the alias key for the login for the user.
     *
     * @return             Alias for user's login credentials.
     */
    String getAlias();


    /**
     * Retrieve the password for user's login credentials.
     *
     * @return             The user's password.
     */
    String getPassword();

    /**
     * Retrieve the user's personalInfo
     *
     * @return             The user's PersonalInfo, or null if not available.
     */
    GvIPersonalInfo getPersonalInfo();


}
