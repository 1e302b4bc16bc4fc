/*
 * Defines the five emoji categories and a lazily built shared list with one EmojiType per
 * category. The list is in the order People, Nature, Objects, Places, Symbols, and every file name
 * is empty.
 */
package com.pelnorex.rcCommunicator.emoji;

import java.util.ArrayList;

public class EmojiType {
    private TYPE _type;
    private String _fileName;

    public enum TYPE {
        People,
        Nature,
        Objects,
        Places,
        Symbols
    }
    public EmojiType(TYPE type, String fileName) {
        this._fileName = fileName;
        this._type = type;
    }

    public void setType(TYPE type) { this._type = type; }
    public TYPE getType() { return this._type; }

    public void setFileName(String fileName) { this._fileName = fileName; }
    public String getFileName() { return this._fileName; }


    private static ArrayList<EmojiType> _emojiTypes;
    /**
     * Builds the list on the first call; later calls return that same list object, so changes made
     * by callers are seen by all.
     */
    public static ArrayList<EmojiType> getEmojiTypes(){
        if (_emojiTypes == null) {
            initializeEmojiTypes();
        }
        return _emojiTypes;
    }
    /**
     * The order of the adds sets the order of the categories in the list.
     */
    private static void initializeEmojiTypes(){
        _emojiTypes = new ArrayList<>();
        EmojiType _people = new EmojiType(TYPE.People, "");
        EmojiType _nature = new EmojiType(TYPE.Nature, "");
        EmojiType _object = new EmojiType(TYPE.Objects, "");
        EmojiType _places = new EmojiType(TYPE.Places, "");
        EmojiType _symbol = new EmojiType(TYPE.Symbols, "");

        _emojiTypes.add(_people);
        _emojiTypes.add(_nature);
        _emojiTypes.add(_object);
        _emojiTypes.add(_places);
        _emojiTypes.add(_symbol);
    }
}
