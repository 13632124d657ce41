package com.evromex.persistence;

import com.evromex.properties.GvIPersistence;
import com.evromex.properties.GvIPersistencePolicy;
import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvIPropertiesOwner;
import com.evromex.properties.datastore.GvIPropertiesStore;
import com.evromex.properties.datastore.GvPropertiesTable;
import com.evromex.util.logger.GvLogger;

import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.PersistenceDelegate;
import java.beans.Statement;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The persistence service: objects are archived as XML with java.beans.XMLEncoder and read back
 * with XMLDecoder. Members the code does not call are left to NullPersistenceManager.
 */
public class GvPersistenceManager extends GvProperties.NullPersistenceManager implements GvIPersistence {

	public static final String kFILETYPE_XML = "xml";

	/**
	 * Set by getSharedInstance() to the first instance that is asked.
	 */
	protected static GvPersistenceManager sharedInstance;

	/**
	 * Writes a properties table as its put calls, leaving out its transient properties (the
	 * owner is one).
	 */
	public static final PersistenceDelegate kPROPERTIES_TABLE_DELEGATE = new DefaultPersistenceDelegate() {
		// super.initialize is not called, so only the entries are written, not bean properties.
		// Keys are copied to an array before the loop starts.
		protected void initialize(Class type, Object oldInstance, Object newInstance, Encoder out) {
			Map table = (Map) oldInstance;
			for (Object key: table.keySet().toArray())
				if (!GvProperties.isTransientProperty(key.toString()))
					out.writeStatement(new Statement(oldInstance, "put", new Object[] { key, table.get(key) }));
		}
	};

	protected Map<String, Object> defaultPersistenceDelegates = new Hashtable<String, Object>();
	protected String[] defaultArchiveFileTypes = { kFILETYPE_XML };

	public GvPersistenceManager() {
		// Registered by class name; getDefaultPersistenceDelegate walks up superclasses, so
		// subclasses of the table get this delegate too.
		defaultPersistenceDelegates.put(GvPropertiesTable.class.getName(), kPROPERTIES_TABLE_DELEGATE);
	}

	/**
	 * The archive for url: the file itself, or the file with one of the default archive file
	 * types added, or, when bTryStdConfigDirectory, the same name in the configuration directory.
	 */
	public URL getArchiveURL(URL url, boolean bTryStdConfigDirectory) throws FileNotFoundException, MalformedURLException {
		File file = getFile(url);
		if (file.isFile())
			return url;
		// For example, "a/config" finds "a/config.xml".
		for (String fileType: getDefaultArchiveFileTypes()) {
			File candidate = new File(file.getPath() + "." + fileType);
			if (candidate.isFile())
				return candidate.toURI().toURL();
		}
		if (bTryStdConfigDirectory)
			return getArchiveURL(new File(GvProperties.getConfigurationDirectory(), file.getName()).toURI().toURL(), false);
		throw new FileNotFoundException("No archive for " + url);
	}

	/**
	 * The file that a file URL names; a URL whose path is not encoded, as File.toURL() gives, is
	 * taken as it is.
	 */
	public static File getFile(URL url) {
		try {
			// An unencoded path such as "file:/a b/c.xml" fails toURI(), as does a non-file URL;
			// both fall back to the raw path.
			return new File(url.toURI());
		}
		catch (Exception e) {
			return new File(url.getPath());
		}
	}

	public String[] getDefaultArchiveFileTypes() {
		return defaultArchiveFileTypes;
	}

	/**
	 * The object's source, where it was restored from, or else its class's name in the
	 * configuration directory, where initialization looks for it.
	 */
	public URL getDefaultArchiveURL(Object object) {
		URL archiveURL = null;
		try {
			Object source = (object instanceof GvIPropertiesOwner) ? ((GvIPropertiesOwner) object).getProperty(GvProperties.kPROPERTY_SOURCE) : null;
			if (source instanceof URL)
				archiveURL = (URL) source;
			else if (source != null)
				archiveURL = new File(source.toString()).toURI().toURL();
			else
				archiveURL = new File(GvProperties.getConfigurationDirectory(), getArchiveName(object.getClass()) + "." + kFILETYPE_XML).toURI().toURL();
		}
		catch (MalformedURLException mue) {
			GvLogger.logError(this, mue);
		}
		return archiveURL;
	}

	/**
	 * The class's name after its package, which configuration lookups name archives by.
	 */
	protected static String getArchiveName(Class targetClass) {
		// A class in no package keeps its whole name; a nested class keeps its "$" form, e.g.
		// "Outer$Inner".
		return targetClass.getName().substring(targetClass.getName().lastIndexOf('.') + 1);
	}

	/**
	 * The delegate registered for the class or its nearest superclass, or null.
	 */
	public Object getDefaultPersistenceDelegate(Class targetClass) {
		Object delegate = null;
		// Only superclasses are searched, not interfaces.
		for (Class clas = targetClass; delegate == null && clas != null; clas = clas.getSuperclass())
			delegate = defaultPersistenceDelegates.get(clas.getName());
		return delegate;
	}

	public GvIPersistence getSharedInstance() {
		// Later instances return the first one, not themselves.
		if (sharedInstance == null)
			sharedInstance = this;
		return sharedInstance;
	}

	/**
	 * A policy for the preset: save on any change, or on a time interval of a second or a minute.
	 */
	public GvIPersistencePolicy newPersistencePolicy(GvIPersistencePolicy.Standard standardPolicy) {
		// Type and value pairs, indexed by twice the preset's ordinal, so ordinal 1 reads entries
		// 2 and 3. A preset past the third has no pair. History type and length are left at their
		// defaults.
		String[] trigger = {
			GvIPersistencePolicy.kSAVE_ON_ANY_CHANGE, null,
			GvIPersistencePolicy.kSAVE_ON_TIME_INTERVAL, "1000",
			GvIPersistencePolicy.kSAVE_ON_TIME_INTERVAL, "60000" };
		int i = 2 * standardPolicy.ordinal();
		return new GvDefaultPersistencePolicy(new Object[][] {
			{ GvIPersistencePolicy.kPROPERTY_TRIGGER_TYPE, trigger[i] },
			{ GvIPersistencePolicy.kPROPERTY_TRIGGER_VALUE, trigger[i + 1] } });
	}

	public Object newInstance(URL archiveURL) {
		return restore(archiveURL);
	}

	/**
	 * The class's default archive: its name in the configuration directory.
	 */
	public Object restore(Class targetClass) {
		try {
			// No extension is given here; getArchiveURL adds ".xml" when looking for the file.
			return restore(new File(GvProperties.getConfigurationDirectory(), getArchiveName(targetClass)).toURI().toURL());
		}
		catch (MalformedURLException mue) {
			GvLogger.logError(this, mue);
			return null;
		}
	}

	/**
	 * The object archived at the URL, or null when there is no archive.
	 */
	public Object restore(URL archiveURL) {
		Object object = null;
		try {
			URL url = getArchiveURL(archiveURL, false);
			try (InputStream in = url.openStream()) {
				object = restore(in);
			}
		}
		catch (FileNotFoundException fnfe) {
			// A missing archive is normal, so it is logged at debug level only.
			GvLogger.logDebug(this, "GvPersistenceManager.restore(): no archive for " + archiveURL);
		}
		catch (Exception e) {
			GvLogger.logError(this, "GvPersistenceManager.restore(): can't read " + archiveURL, e);
		}
		return object;
	}

	public Object restore(InputStream inStream) {
		// readObject throws when the stream holds no object, which is caught below. Errors the
		// decoder recovers from go to the listener.
		try (XMLDecoder decoder = new XMLDecoder(inStream, null, e -> GvLogger.logWarning(this, e))) {
			return decoder.readObject();
		}
		catch (Exception e) {
			GvLogger.logError(this, "GvPersistenceManager.restore(): archive holds no object", e);
			return null;
		}
	}

	public File save(Object target) {
		return save(target, getFile(getDefaultArchiveURL(target)).getPath());
	}

	public File save(Object target, String saveFilename) {
		return save(target, null, null, saveFilename, false);
	}

	/**
	 * Writes the object to the file. A properties owner that is not itself a store is written as
	 * its properties, which is what initialization merges back.
	 */
	public File save(Object target, List ignorePropertyKeys, Object[][] historySettings, String saveFilename, boolean bPrettyPrint) {
		File file = new File(saveFilename);
		// The result of mkdirs() is not checked; a failure shows up when the file is opened.
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
			save(target, ignorePropertyKeys, historySettings, saveFilename, bPrettyPrint, out);
		}
		catch (Exception e) {
			GvLogger.logError(this, "GvPersistenceManager.save(): can't write " + file, e);
			return null;
		}
		return file;
	}

	public Object save(Object target, List ignorePropertyKeys, Object[][] historySettings, String saveFilename, boolean bPrettyPrint, OutputStream outputStream) {
		if (target instanceof GvIPropertiesOwner && !(target instanceof GvIPropertiesStore))
			target = ((GvIPropertiesOwner) target).getProperties();
		// Registered delegates are looked up for every class, including subclasses; a value that
		// is not a PersistenceDelegate falls back to the encoder's own.
		XMLEncoder encoder = new XMLEncoder(outputStream) {
			public PersistenceDelegate getPersistenceDelegate(Class type) {
				Object delegate = (type == null) ? null : getDefaultPersistenceDelegate(type);
				return (delegate instanceof PersistenceDelegate) ? (PersistenceDelegate) delegate : super.getPersistenceDelegate(type);
			}
		};
		encoder.setExceptionListener(e -> GvLogger.logWarning(this, e));
		encoder.writeObject(target);
		encoder.flush();
		// close() also closes outputStream, so a caller cannot write to that stream afterwards.
		encoder.close();
		return target;
	}

	/**
	 * Hands the object to the policy's agent, which saves it now and then as the policy says.
	 */
	public Object save(Object target, GvIPersistencePolicy policy) {
		try {
			// A null agent throws NullPointerException here, which is caught and returned.
			policy.getPersistenceAgent().custodial(target, policy);
		}
		catch (Exception e) {
			GvLogger.logError(this, e);
			return e;
		}
		// Returns the archive URL on success and the Exception on failure.
		return getDefaultArchiveURL(target);
	}

	public void setDefaultPersistenceDelegate(Class targetClass, Object defaultDelegate) {
		defaultPersistenceDelegates.put(targetClass.getName(), defaultDelegate);
	}
}
