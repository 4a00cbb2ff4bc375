/*
 * A plain holder of one index module; the constructor keeps the files map as given, so later
 * changes to that map show here.
 */
package com.brarilia.mavapi.update.model;

import java.util.Map;

/** One module of an update index: its name, VDF date and files keyed by remote name. */
public class ModuleEntry {
    public String name;
    public String vdfDate;
    public Map<String, FileEntry> files;

    public ModuleEntry(String name, String vdfDate, Map<String, FileEntry> files) {
        this.name = name;
        this.vdfDate = vdfDate;
        this.files = files;
    }
}
