/*
 * A course made of modules. The module list is created with the object and only grows through
 * addModule, in insertion order. getModule reads by position and getAllModules hands out the list
 * itself.
 */
package com.zenradex.phototrial.models;

import java.util.ArrayList;
import java.util.List;

public class Course {
    private String name;
    private int id;
    /**
     * Starts 0 and is only changed by setVersion.
     */
    private int version;
    /**
     * Starts empty, so a placeholder course from new Course() has no modules and addModule works
     * at once.
     */
    private List<Module> modules = new ArrayList<>();

    /**
     * Throws IndexOutOfBoundsException for an index outside 0..size-1.
     */
    public Module getModule(int index) {
        return modules.get(index);
    }

    public void addModule(Module module) {
        // Duplicates are kept, since the list is a plain ArrayList.
        this.modules.add(module);
    }

    /**
     * Returns the live list; changes by callers alter this course.
     */
    public List<Module> getAllModules() {
        return this.modules;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
