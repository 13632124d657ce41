/*
 * Extends a registry key with a list of child keys, so that the emulated registry can walk its
 * tree. A key built with a parent attaches itself to that parent's list during construction. The
 * parent is looked up by path in the keys map of the registry that GvRegistry.getRegistry returns,
 * so that registry must be a GvEmulatedRegistry already holding the parent.
 */
package com.evromex.properties.datastore.registry;

import java.io.File;
import java.util.Map;
import java.util.Vector;

public class GvEmulatedRegistryKey extends GvRegistryKey {
    protected Vector children;

    public GvEmulatedRegistryKey() {
        super();
    }

    public GvEmulatedRegistryKey(GvRegistryKey parent, String subKey) {
        super(parent, subKey);

        File parentFile = new File(getPath()).getParentFile();
        // A hive has no parent path and is never attached.
        if (parentFile != null) {
            Map keys = ((GvEmulatedRegistry) GvRegistry.getRegistry()).getKeys();
            GvEmulatedRegistryKey parentKey = (GvEmulatedRegistryKey) keys.get(parentFile.getPath());
            if (parentKey == null)
                throw new IllegalArgumentException("Parent key not found");
            parentKey.addChild(this);
        }
    }

    protected void addChild(GvEmulatedRegistryKey child) {
        // Locking the list makes the contains check and the add one step; contains uses equals, so
        // a second key with the same path is not added.
        synchronized (getChildren()) {
            if (!getChildren().contains(child))
                getChildren().add(child);
        }
    }

    public Vector getChildren() {
        if (children == null)
            children = new Vector();
        return children;
    }

    public void setChildren(Vector children) {
        this.children = children;
    }
}
