/*
 * Immutable value of three strings, set once in the constructor and read through getters; no field
 * is checked, so any may be null.
 */
package com.milalio.cbwmobile.swivel;

/**
 * The framework's metadata from the "swivel" configuration entry.
 */
public class DogTag
{
    protected String version;
    protected String author;
    protected String description;

    public DogTag(String version, String author, String description)
    {
        this.version = version;
        this.author = author;
        this.description = description;
    }

    public String getVersion()
    {
        return version;
    }

    public String getAuthor()
    {
        return author;
    }

    public String getDescription()
    {
        return description;
    }
}
