/*
 * Holds one emoji entry's character, utf8 code, unicode, file name and description, with plain
 * getters and setters. The four-argument constructor leaves the character null, and the id can
 * only be set through setId.
 */
package com.pelnorex.rcCommunicator.emoji;

public class EmojiObj {
    private String _id;
    private String _character;
    private String _utf8;
    private String _unicode;
    private String _fileName;
    private String _description;

    /**
     * Sets every field except the id.
     */
    public EmojiObj(String character, String utf8, String unicode, String fileName, String description) {
        this._character = character;
        this._utf8 = utf8;
        this._unicode = unicode;
        this._fileName = fileName;
        this._description = description;
    }

    /**
     * The character stays null here until setCharacter is called.
     */
    public EmojiObj(String utf8, String unicode, String fileName, String description) {
        this._utf8 = utf8;
        this._unicode = unicode;
        this._fileName = fileName;
        this._description = description;
    }

    public void setId(String id) { this._id = id; }
    public String getId() { return this._id; }

    public void setCharacter(String character) { this._character = character; }
    public String getCharacter() { return this._character; }

    public void setUtf8(String utf8) {
        this._utf8 = utf8;
    }
    public String getUtf8Code() {
        return this._utf8;
    }

    public void setUnicode(String unicode) { this._unicode = unicode; }
    public String getUnicode() { return this._unicode; }

    public void setFileName(String fileName) { this._fileName = fileName; }
    public String getFileName() { return this._fileName; }

    public void setDescription(String description) {
        this._description = description;
    }
    public String getDescription() {
        return this._description;
    }

}
