/*
 * Plain row data for the drawer menu, built once per row through the constructor. Its public
 * fields are read directly, with no getters.
 */
package com.zenradex.phototrial.models;

/**
 * One drawer menu row. image is a drawable id, or -1 for the header row; id is the row's index in
 * R.array.menu_texts.
 */
public class MenuItem {
    public String name;
    public int image;
    public int id;

    public MenuItem(String name, int image, int id) {
        this.name = name;
        this.image = image;
        this.id = id;
    }
}
