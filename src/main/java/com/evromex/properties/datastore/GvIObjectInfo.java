/*
 * Declares the metadata vocabulary for a stored object: property keys, type labels, defaults and
 * accessors. Each key is built by GvProperties.makePropertyKey from alternating attribute-name and
 * value pairs, and most carry the kNAMESPACE namespace. Many keys also carry an updates-keys array
 * of literal key strings under two package prefixes. The type labels feed two defaults: an ordered
 * selection of available types and an extension-to-type table. Implementors extend
 * GvIPropertiesTable and expose the most used values through the typed getters at the end.
 */
package com.evromex.properties.datastore;

import com.evromex.properties.GvProperties;
import com.evromex.util.GvSelection;
import com.evromex.util.InitializableHashtable;

import java.util.List;
import java.util.Map;

/**
 * Implementors are property tables whose entries are addressed by the kPROPERTY_ keys below; the
 * getters give typed access to a few of those entries, such as the author, the length and the
 * license.
 */
public interface GvIObjectInfo extends GvIPropertiesTable
{
	//-------------------------------------------------------------------------
	// Constants
	//-------------------------------------------------------------------------
	public static final String kNAMESPACE = "com.evromex.properties.datastore.GvObjectInfo";

	/**
	 * The display name differs from the property name ("additionalProperties"), so code that looks
	 * an entry up by its display name must use the display string; getAdditionalProperties returns
	 * this group as a GvIPropertiesStore.
	 */
	public static final String kPROPERTY_ADDITIONAL_PROPERTIES = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "additionalProperties",
			GvProperties.kATTRIB_DISPLAY_NAME, "Ancillary Properties"
		)
	);

	/**
	 * The updates-keys strings are written out as literals rather than built from kNAMESPACE, and
	 * the first one ends its class part in "GvIObjectInfo" while kNAMESPACE ends in
	 * "GvObjectInfo", so editing kNAMESPACE leaves these arrays unchanged.
	 */
	public static final String kPROPERTY_ANNOUNCEMENT = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "announcement",
			GvProperties.kATTRIB_UPDATES_KEYS, new String[]{
				"com.evromex.properties.datastore.GvIObjectInfo" + ".announcement",
				"tv.iwonder.license.IwIObjectInfo" + ".announcement"
			}
		)
	);

	/**
	 * Carries the display name "Nickname"; getAlias returns this property as a String.
	 */
	public static final String kPROPERTY_ALIAS = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "alias",
			GvProperties.kATTRIB_DISPLAY_NAME, "Nickname"
		)
	);

	/**
	 * Only namespace and property name are given, with no display name or updates keys; getAuthor
	 * returns a GvIUserConfiguration rather than a string.
	 */
	public static final String kPROPERTY_AUTHOR = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "author"
		)
	);

	public static final String kPROPERTY_CATEGORY = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "category"
		)
	);

	/**
	 * The canonical and qualified content names are two separate keys with parallel updates-keys
	 * arrays; getContentCanonicalName reads only the canonical one.
	 */
	public static final String kPROPERTY_CONTENT_CANONICAL_NAME = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "contentCanonicalName",
			GvProperties.kATTRIB_UPDATES_KEYS, new String[]{
				"com.evromex.properties.datastore.GvIObjectInfo" + ".contentCanonicalName",
				"tv.iwonder.license.IwIObjectInfo" + ".contentCanonicalName"
			}
		)
	);

	public static final String kPROPERTY_CONTENT_QUALIFIED_NAME = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "contentQualifiedName",
			GvProperties.kATTRIB_UPDATES_KEYS, new String[]{
				"com.evromex.properties.datastore.GvIObjectInfo" + ".contentQualifiedName",
				"tv.iwonder.license.IwIObjectInfo" + ".contentQualifiedName"
			}
		)
	);

	/**
	 * The description keys are reused from GvProperties rather than built under kNAMESPACE, so
	 * they match the same entries as other property tables.
	 */
	public static final String kPROPERTY_DESCRIPTION = GvProperties.kPROPERTY_DESCRIPTION;
	/**
	 * Same value as kPROPERTY_SHORT_DESCRIPTION, so both constant names address the same entry.
	 */
	public static final String kPROPERTY_DESCRIPTION_SHORT = GvProperties.kPROPERTY_DESCRIPTION_SHORT;

	/**
	 * Duration, episode and season are declared with only namespace and name, with no display name
	 * or updates keys.
	 */
	public static final String kPROPERTY_DURATION = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "duration"
		)
	);

	public static final String kPROPERTY_EPISODE = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "episode"
		)
	);

	/**
	 * Display name "Info URL"; getInfoURL returns this value as a String.
	 */
	public static final String kPROPERTY_INFO_URL = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "infoURL",
			GvProperties.kATTRIB_DISPLAY_NAME, "Info URL",
			GvProperties.kATTRIB_UPDATES_KEYS, new String[]{
				"com.evromex.properties.datastore.GvIObjectInfo" + ".infoURL",
				"tv.iwonder.license.IwIObjectInfo" + ".infoURL"
			}
		)
	);

	public static final String kPROPERTY_KEYWORDS = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "keywords"
		)
	);

	/**
	 * Unlike most keys, this one has no typed getter below; callers read it through the property
	 * table.
	 */
	public static final String kPROPERTY_LAST_MODIFIED = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "lastModified",
			GvProperties.kATTRIB_UPDATES_KEYS, new String[]{
				"com.evromex.properties.datastore.GvIObjectInfo" + ".lastModified",
				"tv.iwonder.license.IwIObjectInfo" + ".lastModified"
			}
		)
	);

	/**
	 * getLength returns this property as a primitive long.
	 */
	public static final String kPROPERTY_LENGTH = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "length",
			GvProperties.kATTRIB_UPDATES_KEYS, new String[]{
				"com.evromex.properties.datastore.GvIObjectInfo" + ".length",
				"tv.iwonder.license.IwIObjectInfo" + ".length"
			}
		)
	);
	
	/**
	 * getLicense returns this value as an untyped Object, so callers must cast it themselves.
	 */
	public static final String kPROPERTY_LICENSE = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "license",
			GvProperties.kATTRIB_UPDATES_KEYS, new String[]{
				"com.evromex.properties.datastore.GvIObjectInfo" + ".license",
				"tv.iwonder.license.IwIObjectInfo" + ".license"
			}
		)
	);

	/**
	 * Its updates-keys array has a single entry under the first prefix only;
	 * kPROPERTY_LICENSE_CLASSNAME_DEFAULT gives the default class name.
	 */
	public static final String kPROPERTY_LICENSE_CLASSNAME = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "licenseClassname",
			GvProperties.kATTRIB_UPDATES_KEYS, new String[]{
				"com.evromex.properties.datastore.GvIObjectInfo" + ".licenseClassname"
			}
		)
	);

	/**
	 * No updates keys; kPROPERTY_LICENSE_ID_UNASSIGNED is the marker value for an object with no
	 * license id yet.
	 */
	public static final String kPROPERTY_LICENSE_ID = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "licenseId"
		)
	);

	/**
	 * Like the license class name, this key lists a single updates-key entry, and
	 * getLicenseManager returns an untyped Object.
	 */
	public static final String kPROPERTY_LICENSE_MANAGER = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "licenseManager",
			GvProperties.kATTRIB_UPDATES_KEYS, new String[]{
				"com.evromex.properties.datastore.GvIObjectInfo" + ".licenseManager"
			}
		)
	);

	/**
	 * Shared with GvProperties, the same way as the description keys.
	 */
	public static final String kPROPERTY_NAME = GvProperties.kPROPERTY_NAME;

	/**
	 * Display name "Preview URL"; there is no typed getter, so it is read through the table.
	 */
	public static final String kPROPERTY_PREVIEW_URL = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "previewURL",
			GvProperties.kATTRIB_DISPLAY_NAME, "Preview URL",
			GvProperties.kATTRIB_UPDATES_KEYS, new String[]{
				"com.evromex.properties.datastore.GvIObjectInfo" + ".previewURL",
				"tv.iwonder.license.IwIObjectInfo" + ".previewURL"
			}
		)
	);

	/**
	 * Declared the same minimal way as episode and duration.
	 */
	public static final String kPROPERTY_SEASON = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "season"
		)
	);

	/**
	 * A second name for GvProperties.kPROPERTY_DESCRIPTION_SHORT, the same string as
	 * kPROPERTY_DESCRIPTION_SHORT above.
	 */
	public static final String kPROPERTY_SHORT_DESCRIPTION = GvProperties.kPROPERTY_DESCRIPTION_SHORT;

	/**
	 * The source file and source URL are separate keys, so an object may carry either one or both.
	 */
	public static final String kPROPERTY_SOURCE_FILE = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "sourceFile",
			GvProperties.kATTRIB_UPDATES_KEYS, new String[]{
				"com.evromex.properties.datastore.GvIObjectInfo" + ".sourceFile",
				"tv.iwonder.license.IwIObjectInfo" + ".sourceFile"
			}
		)
	);

	/**
	 * Built the same way as the source-file key, with a parallel updates-keys array.
	 */
	public static final String kPROPERTY_SOURCE_URL = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "sourceURL",
			GvProperties.kATTRIB_UPDATES_KEYS, new String[]{
				"com.evromex.properties.datastore.GvIObjectInfo" + ".sourceURL",
				"tv.iwonder.license.IwIObjectInfo" + ".sourceURL"
			}
		)
	);

	/**
	 * The template and its template properties are two keys with parallel updates-keys arrays.
	 */
	public static final String kPROPERTY_TEMPLATE = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "template",
			GvProperties.kATTRIB_UPDATES_KEYS, new String[]{
				"com.evromex.properties.datastore.GvIObjectInfo" + ".template",
				"tv.iwonder.license.IwIObjectInfo" + ".template"
			}
		)
	);

	public static final String kPROPERTY_TEMPLATE_PROPERTIES = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "templateProperties",
			GvProperties.kATTRIB_UPDATES_KEYS, new String[]{
				"com.evromex.properties.datastore.GvIObjectInfo" + ".templateProperties",
				"tv.iwonder.license.IwIObjectInfo" + ".templateProperties"
			}
		)
	);

	/**
	 * This is the only key here given kATTRIB_TRANSIENT, set to true; kPROPERTY_THUMBNAIL_URL
	 * below does not carry that attribute.
	 */
	public static final String kPROPERTY_THUMBNAIL = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "thumbnail",
			GvProperties.kATTRIB_TRANSIENT, Boolean.valueOf(true),
			GvProperties.kATTRIB_UPDATES_KEYS, new String[]{
				"com.evromex.properties.datastore.GvIObjectInfo" + ".thumbnail",
				"tv.iwonder.license.IwIObjectInfo" + ".thumbnail"
			}
		)
	);

	/**
	 * Display name "Thumbnail URL"; the size constants kTHUMBNAIL_WIDTH and kTHUMBNAIL_HEIGHT are
	 * declared further down.
	 */
	public static final String kPROPERTY_THUMBNAIL_URL = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "thumbnailURL",
			GvProperties.kATTRIB_DISPLAY_NAME, "Thumbnail URL",
			GvProperties.kATTRIB_UPDATES_KEYS, new String[]{
				"com.evromex.properties.datastore.GvIObjectInfo" + ".thumbnailURL",
				"tv.iwonder.license.IwIObjectInfo" + ".thumbnailURL"
			}
		)
	);

	/**
	 * Display name "Type"; its values are meant to be among the kPROPERTY_TYPE_ labels declared
	 * further down.
	 */
	public static final String kPROPERTY_TYPE = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "type",
			GvProperties.kATTRIB_DISPLAY_NAME, "Type",
			GvProperties.kATTRIB_UPDATES_KEYS, new String[]{
				"com.evromex.properties.datastore.GvIObjectInfo" + ".type",
				"tv.iwonder.license.IwIObjectInfo" + ".type"
			}
		)
	);

	/**
	 * Holds a per-object extension-to-type table; kPROPERTY_TYPE_BY_FILETYPE_DEFAULT supplies the
	 * default table.
	 */
	public static final String kPROPERTY_TYPE_BY_FILETYPE = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "typeByFiletype",
			GvProperties.kATTRIB_UPDATES_KEYS, new String[]{
				"com.evromex.properties.datastore.GvIObjectInfo" + ".typeByFiletype",
				"tv.iwonder.license.IwIObjectInfo" + ".typeByFiletype"
			}
		)
	);

	/**
	 * Holds the list of selectable types; kPROPERTY_TYPES_AVAILABLE_DEFAULT is its default.
	 */
	public static final String kPROPERTY_TYPES_AVAILABLE = GvProperties.makePropertyKey(
		GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
			GvProperties.kATTRIB_PROPERTY_NAME, "typesAvailable",
			GvProperties.kATTRIB_UPDATES_KEYS, new String[]{
				"com.evromex.properties.datastore.GvIObjectInfo" + ".typesAvailable",
				"tv.iwonder.license.IwIObjectInfo" + ".typesAvailable"
			}
		)
	);

	/**
	 * Default file name paired with the key constants; the name itself is fixed here.
	 */
	public static final String kPROPERTY_INFO_FILENAME_DEFAULT = "iWonderInfo.xml";
	/**
	 * Default value for kPROPERTY_LICENSE_CLASSNAME, given as a fully qualified class name string.
	 */
	public static final String kPROPERTY_LICENSE_CLASSNAME_DEFAULT = "tv.iwonder.license.IwLicense";

	/**
	 * These labels serve both as type values and as display text, so renaming one changes the
	 * stored value and every default table that uses it.
	 */
	public static final String kPROPERTY_TYPE_DOCUMENT = "Document";
	public static final String kPROPERTY_TYPE_GRAPHIC = "Graphic";
	public static final String kPROPERTY_TYPE_MISC = "Miscellaneous";
	public static final String kPROPERTY_TYPE_MOVIE = "Movie";
	public static final String kPROPERTY_TYPE_MUSIC = "Music";
	public static final String kPROPERTY_TYPE_RADIO = "Radio";
	public static final String kPROPERTY_TYPE_SERVICE = "Service";
	public static final String kPROPERTY_TYPE_SOFTWARE = "Software";
	public static final String kPROPERTY_TYPE_WEBPAGE = "Web Page";

	/**
	 * Nine labels, with Miscellaneous first as the default; the other eight follow in alphabetical
	 * order of their constant names.
	 */
	public static final List kPROPERTY_TYPES_AVAILABLE_DEFAULT = new GvSelection(new Object[] {
		kPROPERTY_TYPE_MISC, // default type comes first
		kPROPERTY_TYPE_DOCUMENT, 
		kPROPERTY_TYPE_GRAPHIC,
		kPROPERTY_TYPE_MOVIE,
		kPROPERTY_TYPE_MUSIC,
		kPROPERTY_TYPE_RADIO,
		kPROPERTY_TYPE_SERVICE,
		kPROPERTY_TYPE_SOFTWARE, 
		kPROPERTY_TYPE_WEBPAGE});

	/**
	 * Maps lowercase extensions without a leading dot to type labels. For example, "mp4" gives
	 * "Movie" and "zip" gives "Document". Every label except Miscellaneous appears as a value, so
	 * an extension that is not listed finds no entry here.
	 */
	public static final Map kPROPERTY_TYPE_BY_FILETYPE_DEFAULT = new InitializableHashtable(new Object[][] {
		{"c", 		kPROPERTY_TYPE_DOCUMENT},
		{"cpp", 	kPROPERTY_TYPE_DOCUMENT},
		{"doc", 	kPROPERTY_TYPE_DOCUMENT},
		{"java", 	kPROPERTY_TYPE_DOCUMENT},
		{"odt", 	kPROPERTY_TYPE_DOCUMENT},
		{"pdf", 	kPROPERTY_TYPE_DOCUMENT},
		{"text", 	kPROPERTY_TYPE_DOCUMENT},
		{"txt", 	kPROPERTY_TYPE_DOCUMENT},
		{"zip",		kPROPERTY_TYPE_DOCUMENT},
		
		{"gif",   	kPROPERTY_TYPE_GRAPHIC},
		{"jpg",   	kPROPERTY_TYPE_GRAPHIC},
		{"jpeg",   	kPROPERTY_TYPE_GRAPHIC},
		{"png",   	kPROPERTY_TYPE_GRAPHIC},
		
		{"avi", 	kPROPERTY_TYPE_MOVIE},
		{"f4v", 	kPROPERTY_TYPE_MOVIE},
		{"flv", 	kPROPERTY_TYPE_MOVIE},
		{"m4v", 	kPROPERTY_TYPE_MOVIE},
		{"mov", 	kPROPERTY_TYPE_MOVIE},
		{"mp2",   	kPROPERTY_TYPE_MOVIE},
		{"mpg",   	kPROPERTY_TYPE_MOVIE},
		{"mpeg",   	kPROPERTY_TYPE_MOVIE},
		{"mp4", 	kPROPERTY_TYPE_MOVIE},
		{"wmv", 	kPROPERTY_TYPE_MOVIE},
		
		{"mp3",   	kPROPERTY_TYPE_MUSIC},
		
		{"radio", 	kPROPERTY_TYPE_RADIO},

		{"service", kPROPERTY_TYPE_SERVICE},
		
		{"exe", 	kPROPERTY_TYPE_SOFTWARE},
		{"jar", 	kPROPERTY_TYPE_SOFTWARE},
		{"war", 	kPROPERTY_TYPE_SOFTWARE},
		
		{"htm", 	kPROPERTY_TYPE_WEBPAGE},
		{"html", 	kPROPERTY_TYPE_WEBPAGE},
		{"php", 	kPROPERTY_TYPE_WEBPAGE}
	});
	
	// thumbnail constants
	public static final String kTHUMBNAIL_APPENDIX = "Thumbnail.jpg";
	/**
	 * The thumbnail is square, 128 by 128, since height and width share one value.
	 */
	public static final int kTHUMBNAIL_HEIGHT = 128;
	public static final int kTHUMBNAIL_WIDTH = 128;
	/**
	 * Marker license id for objects that have no license yet; kPROPERTY_LICENSE_ID has no updates
	 * keys.
	 */
	public static final String kPROPERTY_LICENSE_ID_UNASSIGNED = "Unassigned";
	
	//-------------------------------------------------------------------------
	// Methods
	//-------------------------------------------------------------------------
	public Map addObjectInfo(Map objectInfo);
	/**
	 * Returns the ancillary group keyed by kPROPERTY_ADDITIONAL_PROPERTIES as its own store, not
	 * as a plain map.
	 */
	public GvIPropertiesStore getAdditionalProperties();
	public String getAlias();
	/**
	 * Returns a user configuration object for the author rather than a name string.
	 */
	public GvIUserConfiguration getAuthor();
	public String getContentCanonicalName();
	public String getInfoURL();
	/**
	 * A primitive long, so this getter cannot return null; it corresponds to kPROPERTY_LENGTH.
	 */
	public long getLength();
	/**
	 * Typed as Object, so callers must cast the result to the license class they expect.
	 */
	public Object getLicense();
	/**
	 * Objects without a license id are expected to hold kPROPERTY_LICENSE_ID_UNASSIGNED.
	 */
	public String getLicenseId();
	/**
	 * Returns an untyped Object, like getLicense.
	 */
	public Object getLicenseManager();
}
