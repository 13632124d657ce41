/*
 * Tests datastore objects. GvObjectInfo guesses a type, names and descriptions from a source URL
 * and scales thumbnails. Personal info and a user configuration are saved and read back. The tests
 * also cover GvSelection and GvPropertiesList, and GvAlarm objects that trigger on a watched
 * property. Finally, GvURL turns paths under known directories into "$" placeholders and back.
 */
package com.evromex.properties.datastore;

import com.evromex.editor.GvURL;
import com.evromex.properties.GvProperties;
import com.evromex.util.GvSelection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.imageio.ImageIO;
import javax.swing.Icon;

import static org.junit.jupiter.api.Assertions.*;

public class GvObjectInfoTest {

	@Test
	public void objectInfoFromSourceAndThumbnail(@TempDir Path dir) throws Exception {
		GvObjectInfo clip = new GvObjectInfo(new Object[][] { { GvIObjectInfo.kPROPERTY_SOURCE_URL, new URL("file:/media/clip.mp4") } });
		// The ".mp4" extension gives the Movie type, the last path segment gives the name, and the
		// short description combines the two.
		assertEquals("Movie", ((GvSelection) clip.getProperty(GvIObjectInfo.kPROPERTY_TYPE)).getSelection().toArray()[0]);
		assertEquals("clip.mp4", clip.getContentQualifiedName());
		assertEquals("Movie named clip.mp4", clip.getProperty(GvIObjectInfo.kPROPERTY_SHORT_DESCRIPTION));
		GvObjectInfo odd = new GvObjectInfo(new Object[][] { { GvIObjectInfo.kPROPERTY_SOURCE_URL, new URL("file:/media/thing.zzz") } });
		// An unknown extension falls back to the first available type.
		assertEquals(((List) odd.getProperty(GvIObjectInfo.kPROPERTY_TYPES_AVAILABLE)).get(0), ((GvSelection) odd.getProperty(GvIObjectInfo.kPROPERTY_TYPE)).getSelection().toArray()[0]);

		File png = dir.resolve("t.png").toFile();
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
		clip.setProperty(GvIObjectInfo.kPROPERTY_THUMBNAIL_URL, png.toURI().toURL().toString());
		Icon icon = clip.getThumbnail();
		// A 300 by 200 image is expected to give a 128 by 128 icon, whatever the source's shape.
		assertEquals(128, icon.getIconWidth());
		assertEquals(128, icon.getIconHeight());

		// For a jar URL, the qualified name is the jar's file name plus the entry path after '!',
		// and the base name is the jar's file name alone.
		assertEquals("app.jar!/res/a.png", GvObjectInfo.getQualifiedName("jar:file:/lib/app.jar!/res/a.png"));
		assertEquals("app.jar", GvObjectInfo.getQualifiedBaseName("jar:file:/lib/app.jar!/res/a.png"));
		// The package is the host name reversed, without its leading "www".
		assertEquals("com.example", GvObjectInfo.getPackageFromURL(new URL("http://www.example.com/x")));

		clip.getName();
		clip.setProperty(GvProperties.kPROPERTY_STATE, 2);
		// The copy is expected to hold the name read by getName and to leave out the state
		// property.
		Map copy = clip.addObjectInfo(null);
		assertEquals("clip.mp4", copy.get(GvProperties.kPROPERTY_NAME));
		assertFalse(copy.containsKey(GvProperties.kPROPERTY_STATE));
		assertNull(new GvObjectInfo().getLicense());

		// an unassigned licence id read back from storage names the content by its author
		clip.getAuthor().getPersonalInfo().setProperty(GvIPersonalInfo.kPROPERTY_ADDRESS_EMAIL, "ann@example.com");
		// new String makes a value equal to the literal but not the same instance, so the match
		// can't rely on identity. The canonical name is then the author's address, ']' and the
		// content name.
		clip.setProperty(GvIObjectInfo.kPROPERTY_LICENSE_ID, (Object) new String("Unassigned"));
		assertEquals("ann@example.com]clip.mp4", clip.getProperty(GvIObjectInfo.kPROPERTY_CONTENT_CANONICAL_NAME));
	}

	@Test
	public void personalInfoAndUserConfigurationArchive(@TempDir Path dir) throws Exception {
		GvUserConfiguration user = new GvUserConfiguration();
		GvPersonalInfo info = (GvPersonalInfo) user.getPersonalInfo();
		// The spaces around the first name are expected to be trimmed when the parts are joined
		// with single spaces.
		info.setProperty(GvIPersonalInfo.kPROPERTY_NAME_FIRST, " Ann ");
		info.setProperty(GvIPersonalInfo.kPROPERTY_NAME_INITIAL, "B");
		info.setProperty(GvIPersonalInfo.kPROPERTY_NAME_LAST, "Lee");
		assertEquals("Ann B Lee", info.getName());
		// The personal info's author refers back to the same personal info.
		assertSame(info, info.getAuthor().getPersonalInfo());

		user.setProperty(GvIUserConfiguration.kPROPERTY_ALIAS, "annie");
		File archive = dir.resolve("User.zml").toFile();
		user.setProperty(GvProperties.kPROPERTY_SOURCE, archive.toURI().toURL());
		// save returns the file it wrote, and newInstance reads it back into a new configuration.
		assertEquals(archive, user.save());
		GvUserConfiguration back = GvUserConfiguration.newInstance(archive);
		assertEquals("annie", back.getAlias());
		assertEquals("Lee", back.getPersonalInfo().getLastName());

		user.setProperty(GvProperties.kPROPERTY_SOURCE, dir.resolve("missing/User.zml").toUri().toURL());
		// When the source's directory does not exist, save is expected to return null.
		assertNull(user.save());
	}

	@Test
	public void selectionsAndLists() {
		GvSelection selection = new GvSelection(new Object[] { "a", "b" }, new Object[] { "a" });
		// A value that isn't among the choices can't be selected.
		assertThrows(Exception.class, () -> selection.setSelection("z"));
		selection.setSelection("b");
		assertEquals(List.of("b"), List.copyOf(selection.getSelection()));

		GvPropertiesList<String> list = new GvPropertiesList<String>(List.of("x", "y", "z"));
		// Elements are read as properties keyed by their index in decimal; after the last one is
		// removed, index "2" gives null.
		assertEquals("y", list.getProperty("1"));
		list.remove("z");
		assertNull(list.getProperty("2"));
		// A single array argument is spread into separate elements.
		GvPropertiesList<Object> fromArray = new GvPropertiesList<Object>((Object) new String[] { "x", "y" });
		assertEquals("y", fromArray.getProperty("1"));

	}

	@Test
	public void alarmsTriggerByModeAndFilter() {
		GvAbstractPropertiesOwner owner = new GvAbstractPropertiesOwner() {};
		GvPropertiesTable target = (GvPropertiesTable) owner.getProperties();
		List<PropertyChangeEvent> heard = new Vector<PropertyChangeEvent>();
		// Both alarms watch kPROPERTY_VALUE of the owner's table with bounds 0 and 10; only the
		// one-shot alarm reports to heard.
		GvAlarm oneShot = new GvAlarm("hot", "too hot", owner, GvProperties.kPROPERTY_VALUE, 0, 10, 3, GvIAlarm.kPROPERTY_TRIGGER_MODE_ACTIVATE_ONE_SHOT, heard::add);
		GvAlarm transitions = new GvAlarm("edge", "edges", owner, GvProperties.kPROPERTY_VALUE, 0, 10, 1, GvIAlarm.kPROPERTY_TRIGGER_MODE_TRANSITIONS, e -> {});
		// 11 is above the upper bound of 10, so the one-shot alarm fires once and records an id
		// and a time.
		target.setProperty(GvProperties.kPROPERTY_VALUE, 11);
		assertEquals(11, oneShot.getValueOutOfBounds());
		assertEquals(1, heard.size());
		String firstId = oneShot.getTriggerId();
		assertNotNull(firstId);
		assertTrue(oneShot.getTriggerTime() > 0);
		// Returning to 5 clears the out-of-bounds value, and this change back into range is itself
		// expected to trigger the transitions alarm.
		target.setProperty(GvProperties.kPROPERTY_VALUE, 5);
		assertNull(oneShot.getValueOutOfBounds());
		assertNotNull(transitions.getTriggerId());
		target.setProperty(GvProperties.kPROPERTY_VALUE, 12);
		// A second excursion, to 12, does not re-trigger the one-shot alarm, so its id is
		// unchanged.
		assertEquals(firstId, oneShot.getTriggerId());
		target.setProperty(GvProperties.kPROPERTY_VALUE, "not a number");
		// A value that is not a number is ignored, and the last out-of-bounds value, 12, stays.
		assertEquals(12, oneShot.getValueOutOfBounds());

		List<GvIAlarm> alarms = List.of(oneShot, transitions);
		// The one-shot alarm is expected among the critical alarms and the transitions alarm among
		// the others. Both are out of bounds after the value of 12.
		assertEquals(List.of(oneShot), List.copyOf(GvAlarm.getAlarmsCritical(alarms)));
		assertEquals(List.of(transitions), List.copyOf(GvAlarm.getAlarmsNonCritical(alarms)));
		assertEquals(2, GvAlarm.getAlarmsValueOutOfBounds(alarms).size());
	}

	@Test
	public void urlsToAbsolutePathsAndBack() throws Exception {
		GvURL urls = GvURL.getSharedInstance();
		String home = GvProperties.getHomeDirectory();
		File file = new File(home, "a/b.txt");
		// $HOME in a file URL expands to the home directory.
		assertEquals(file.getPath(), urls.getAbsolutePath(new URL("file:$HOME/a/b.txt")));
		// A path under home is expected to be made relative with $APPSDATA, which expands back to
		// the same path.
		assertEquals("$APPSDATA/a/b.txt", urls.getRelativePath(file.toURI().toURL()));
		assertEquals(file.getPath(), urls.getAbsolutePath(new URL("file:$APPSDATA/a/b.txt")));
		File installed = new File(GvProperties.getInstallDirectory(), "resources/x.xml");
		assertEquals("$INSTALLATION/resources/x.xml", urls.getRelativePath(installed.toURI().toURL()));
		assertEquals(installed.getPath(), urls.getAbsolutePath(new URL("file:$INSTALLATION/resources/x.xml")));
		assertEquals(installed.getPath(), urls.getAbsoluteURL(urls.getRelativeURL(installed.toURI().toURL())).getPath());
		// $APPDATA expands to the application data directory, which ends with a separator, and
		// $ROOT expands to the file system root.
		assertEquals(GvProperties.getApplicationDataDirectory() + "c.txt", urls.getAbsolutePath(new URL("file:$APPDATA/c.txt")));
		assertEquals("/etc/hosts", urls.getAbsolutePath(new URL("file:$ROOT/etc/hosts")));
		// The round trip through the opaque form keeps '?' and '&'.
		assertEquals("file:/a?b&c", GvURL.fromOpaquePath(GvURL.toOpaquePath("file:/a?b&c")));

		Object thing = new GvPropertiesTable();
		URL objectURL = urls.createObjectURL(thing);
		// A URL made for an object is expected to lie under the install directory.
		assertTrue(urls.getRelativePath(objectURL).startsWith("$INSTALLATION/"));
		URL[] list = urls.listFromString("/a/x.txt, /b/y.txt", ",");
		// listFromString splits on the given separator and drops the space after the comma, and
		// stringFromList joins the URLs with ';'.
		assertEquals("/a/x.txt;/b/y.txt", urls.stringFromList(list, ";"));
	}
}
