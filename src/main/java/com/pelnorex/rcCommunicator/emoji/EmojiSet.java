package com.pelnorex.rcCommunicator.emoji;

import java.util.ArrayList;

/**
 * Holds one category of emoji: a type taken from EmojiType.getEmojiTypes() and the ordered
 * EmojiObj entries under it. The static members keep one shared catalogue of five sets, built on
 * first use and kept for the life of the class.
 */
public class EmojiSet {

    /**
     * These three lists run in parallel. Index i in each one comes from the same EmojiObj, so a
     * file name, a character and a unicode value can be matched by position. They are always
     * filled together, one entry each per object.
     */
    private static ArrayList<String> _emojiScrs;
    private static ArrayList<String> _emojiCharacters;
    private static ArrayList<String> _emojiUnicodes;
    /**
     * Built lazily by initializeEmojiSets(). Once set, it is never rebuilt, so changes made later
     * through the setters on a set only show up in the flattened lists if those are built
     * afterwards.
     */
    private static ArrayList<EmojiSet> _emojiSets;

    private EmojiType _type;
    /**
     * Holds the list object passed in, not a copy. Whoever holds that list can still change this
     * set's contents.
     */
    private ArrayList<EmojiObj> _emojiObjs;

    /**
     * Stores both arguments as given. Neither one is checked for null, and a null list fails only
     * once a static getter walks it.
     */
    public EmojiSet(EmojiType type, ArrayList<EmojiObj> objs) {
        _type = type;
        _emojiObjs = objs;
    }

    public void setType(EmojiType type) {
        _type = type;
    }

    public EmojiType getType() {
        return _type;
    }

    /**
     * Replaces the whole entry list for this set. The static flattened lists are built only once,
     * so an earlier call to getEmojiScrs(), getEmojiCharacters() or getEmojiUnicodes() will not
     * see the new entries.
     */
    public void setEmojiObjs(ArrayList<EmojiObj> objs) {
        _emojiObjs = objs;
    }

    /**
     * Returns the stored list itself. Adding to it or removing from it changes the shared
     * catalogue.
     */
    public ArrayList<EmojiObj> getEmojiObjs() {
        return _emojiObjs;
    }

    /**
     * Returns the file names of every emoji across all sets in catalogue order. Set 0 comes first
     * in its own entry order, then set 1, and so on. The first call also fills the character and
     * unicode lists, so all three share one index space.
     */
    public static ArrayList<String> getEmojiScrs() {
        // This checks only this list for null, yet all three lists are reassigned below. That
        // keeps them in step no matter which getter runs first.
        if (_emojiScrs == null) {
            _emojiScrs = new ArrayList<String>();
            _emojiCharacters = new ArrayList<String>();
            _emojiUnicodes = new ArrayList<String>();

            // Calling getEmojiSets() here builds the catalogue if it is not built yet. The
            // flattening order here decides every index in the three lists.
            for (EmojiSet set : getEmojiSets()) {
                for (EmojiObj obj : set.getEmojiObjs()) {
                    // These three adds must stay together and in this order inside the same loop.
                    // Any skip or extra add would shift the positions that tie one list to the
                    // others.
                    _emojiScrs.add(obj.getFileName());
                    _emojiCharacters.add(obj.getCharacter());
                    _emojiUnicodes.add(obj.getUnicode());
                }
            }
        }
        // This hands back the cached list itself, not a copy.
        return _emojiScrs;
    }

    /**
     * Does the same as getEmojiScrs() but returns the characters. Whichever of the three getters
     * runs first, it builds all three lists in the same order, so index i still matches across
     * them.
     */
    public static ArrayList<String> getEmojiCharacters() {
        // If this list is still null, the other two are replaced with fresh lists. A list a caller
        // got earlier from another getter would then be a separate object from the current one.
        if (_emojiCharacters == null) {
            _emojiScrs = new ArrayList<String>();
            _emojiCharacters = new ArrayList<String>();
            _emojiUnicodes = new ArrayList<String>();

            // Uses the same loop order as the other two builders. The lists would not line up if
            // this order differed from the one in getEmojiScrs() or getEmojiUnicodes().
            for (EmojiSet set : getEmojiSets()) {
                for (EmojiObj obj : set.getEmojiObjs()) {
                    _emojiScrs.add(obj.getFileName());
                    _emojiCharacters.add(obj.getCharacter());
                    _emojiUnicodes.add(obj.getUnicode());
                }
            }
        }
        return _emojiCharacters;
    }

    /**
     * Does the same as the other two getters but returns the unicode values. It builds all three
     * lists at once so their indexes stay aligned.
     */
    public static ArrayList<String> getEmojiUnicodes() {
        if (_emojiUnicodes == null) {
            _emojiScrs = new ArrayList<String>();
            _emojiCharacters = new ArrayList<String>();
            _emojiUnicodes = new ArrayList<String>();

            // The order must match the other builders for the shared index to hold.
            for (EmojiSet set : getEmojiSets()) {
                for (EmojiObj obj : set.getEmojiObjs()) {
                    _emojiScrs.add(obj.getFileName());
                    _emojiCharacters.add(obj.getCharacter());
                    _emojiUnicodes.add(obj.getUnicode());
                }
            }
        }
        // This returns the cached list, not a copy.
        return _emojiUnicodes;
    }

    /**
     * Returns the shared list of five sets and builds it on first call. Later calls return the
     * same list object.
     */
    public static ArrayList<EmojiSet> getEmojiSets() {
        // The null check is the only guard against building the catalogue more than once.
        if (_emojiSets == null)
            initializeEmojiSets();

        return _emojiSets;
    }

    /**
     * Fills _emojiSets with five sets, in this order: emoticons, nature, objects, places and
     * symbols. The position of each set in this list decides where its entries land in the
     * flattened lists.
     */
    private static void initializeEmojiSets() {
        // This field is assigned before any set is added. So the field is no longer null while the
        // sets below are being built.
        _emojiSets = new ArrayList<EmojiSet>();

        // Set k takes types.get(k) for k from 0 to 4. The type list must hold at least five
        // entries, or get() throws IndexOutOfBoundsException and the catalogue is left partly
        // filled.
        ArrayList<EmojiType> types = EmojiType.getEmojiTypes();

        // Each list is an anonymous ArrayList subclass filled by its instance initializer, so the
        // entries are added as the list is constructed. Entry order here is the order the
        // flattened lists use.
        _emojiSets.add(new EmojiSet(types.get(0), new ArrayList<EmojiObj>() {
            {
                // Emoticons
                add(new EmojiObj("\uD83D\uDE04", "", "e415", "<img src=\"e415\"/>", "SMILING FACE WITH OPEN MOUTH AND SMILING EYES")); // SMILING FACE WITH OPEN MOUTH AND SMILING EYES
                // In this set, every entry's third argument also appears inside the img tag in the
                // fourth argument. Keep the two the same when editing an entry.
                add(new EmojiObj("\uD83D\uDE03", "", "e057", "<img src=\"e057\"/>", "SMILING FACE WITH OPEN MOUTH")); // SMILING FACE WITH OPEN MOUTH
                add(new EmojiObj("\uD83D\uDE00", "", "em_1f600", "<img src=\"em_1f600\"/>", "GRINNING FACE")); // GRINNING FACE
                add(new EmojiObj("\uD83D\uDE0A", "", "e056", "<img src=\"e056\"/>", "SMILING FACE WITH SMILING EYES")); // SMILING FACE WITH SMILING EYES
                add(new EmojiObj("\u263A", "", "e414", "<img src=\"e414\"/>", "WHITE SMILING FACE")); // WHITE SMILING FACE
                add(new EmojiObj("\uD83D\uDE09", "", "e405", "<img src=\"e405\"/>", "WINKING FACE")); // WINKING FACE
                add(new EmojiObj("\uD83D\uDE0D", "", "e106", "<img src=\"e106\"/>", "SMILING FACE WITH HEART-SHAPED EYES")); // SMILING FACE WITH HEART-SHAPED EYES
                add(new EmojiObj("\uD83D\uDE18", "", "e418", "<img src=\"e418\"/>", "FACE THROWING A KISS")); // FACE THROWING A KISS
                add(new EmojiObj("\uD83D\uDE1A", "", "e417", "<img src=\"e417\"/>", "KISSING FACE WITH CLOSED EYES")); // KISSING FACE WITH CLOSED EYES
                add(new EmojiObj("\uD83D\uDE17", "", "em_1f617", "<img src=\"em_1f617\"/>", "KISSING FACE")); // KISSING FACE
                add(new EmojiObj("\uD83D\uDE19", "", "em_1f619", "<img src=\"em_1f619\"/>", "KISSING FACE WITH SMILING EYES")); // KISSING FACE WITH SMILING EYES
                add(new EmojiObj("\uD83D\uDE1C", "", "e105", "<img src=\"e105\"/>", "FACE WITH STUCK-OUT TONGUE AND WINKING EYE")); // FACE WITH STUCK-OUT TONGUE AND WINKING EYE
                add(new EmojiObj("\uD83D\uDE1D", "", "e409", "<img src=\"e409\"/>", "FACE WITH STUCK-OUT TONGUE AND TIGHTLY-CLOSED EYES")); // FACE WITH STUCK-OUT TONGUE AND TIGHTLY-CLOSED EYES
                add(new EmojiObj("\uD83D\uDE1B", "", "em_1f61b", "<img src=\"em_1f61b\"/>", "FACE WITH STUCK-OUT TONGUE")); // FACE WITH STUCK-OUT TONGUE
                add(new EmojiObj("\uD83D\uDE33", "", "e40d", "<img src=\"e40d\"/>", "FLUSHED FACE")); // FLUSHED FACE
                add(new EmojiObj("\uD83D\uDE01", "", "e404", "<img src=\"e404\"/>", "GRINNING FACE WITH SMILING EYES")); // GRINNING FACE WITH SMILING EYES
                add(new EmojiObj("\uD83D\uDE14", "", "e403", "<img src=\"e403\"/>", "PENSIVE FACE")); // PENSIVE FACE
                add(new EmojiObj("\uD83D\uDE0C", "", "e40a", "<img src=\"e40a\"/>", "RELIEVED FACE")); // RELIEVED FACE
                add(new EmojiObj("\uD83D\uDE12", "", "e40e", "<img src=\"e40e\"/>", "UNAMUSED FACE")); // UNAMUSED FACE
                add(new EmojiObj("\uD83D\uDE1E", "", "e058", "<img src=\"e058\"/>", "DISAPPOINTED FACE")); // DISAPPOINTED FACE
                add(new EmojiObj("\uD83D\uDE23", "", "e406", "<img src=\"e406\"/>", "PERSEVERING FACE")); // PERSEVERING FACE
                add(new EmojiObj("\uD83D\uDE22", "", "e413", "<img src=\"e413\"/>", "CRYING FACE")); // CRYING FACE
                add(new EmojiObj("\uD83D\uDE02", "", "e412", "<img src=\"e412\"/>", "FACE WITH TEARS OF JOY")); // FACE WITH TEARS OF JOY
                add(new EmojiObj("\uD83D\uDE2D", "", "e411", "<img src=\"e411\"/>", "LOUDLY CRYING FACE")); // LOUDLY CRYING FACE
                add(new EmojiObj("\uD83D\uDE2A", "", "e408", "<img src=\"e408\"/>", "SLEEPY FACE")); // SLEEPY FACE
                add(new EmojiObj("\uD83D\uDE25", "", "e401", "<img src=\"e401\"/>", "DISAPPOINTED BUT RELIEVED FACE")); // DISAPPOINTED BUT RELIEVED FACE
                add(new EmojiObj("\uD83D\uDE30", "", "e40f", "<img src=\"e40f\"/>", "FACE WITH OPEN MOUTH AND COLD SWEAT")); // FACE WITH OPEN MOUTH AND COLD SWEAT
                add(new EmojiObj("\uD83D\uDE05", "", "em_1f605", "<img src=\"em_1f605\"/>", "SMILING FACE WITH OPEN MOUTH AND COLD SWEAT")); // SMILING FACE WITH OPEN MOUTH AND COLD SWEAT
                add(new EmojiObj("\uD83D\uDE13", "", "e108", "<img src=\"e108\"/>", "FACE WITH COLD SWEAT")); // FACE WITH COLD SWEAT
                add(new EmojiObj("\uD83D\uDE29", "", "em_1f629", "<img src=\"em_1f629\"/>", "WEARY FACE")); // WEARY FACE
                add(new EmojiObj("\uD83D\uDE2B", "", "em_1f62b", "<img src=\"em_1f62b\"/>", "TIRED FACE")); // TIRED FACE
                add(new EmojiObj("\uD83D\uDE28", "", "e40b", "<img src=\"e40b\"/>", "FEARFUL FACE")); // FEARFUL FACE
                add(new EmojiObj("\uD83D\uDE31", "", "e107", "<img src=\"e107\"/>", "FACE SCREAMING IN FEAR")); // FACE SCREAMING IN FEAR
                add(new EmojiObj("\uD83D\uDE20", "", "e059", "<img src=\"e059\"/>", "ANGRY FACE")); // ANGRY FACE
                add(new EmojiObj("\uD83D\uDE21", "", "e416", "<img src=\"e416\"/>", "POUTING FACE")); // POUTING FACE
                add(new EmojiObj("\uD83D\uDE24", "", "em_1f624", "<img src=\"em_1f624\"/>", "FACE WITH LOOK OF TRIUMPH")); // FACE WITH LOOK OF TRIUMPH
                add(new EmojiObj("\uD83D\uDE16", "", "e407", "<img src=\"e407\"/>", "CONFOUNDED FACE")); // CONFOUNDED FACE
                add(new EmojiObj("\uD83D\uDE06", "", "em_1f606", "<img src=\"em_1f606\"/>", "SMILING FACE WITH OPEN MOUTH AND TIGHTLY-CLOSED EYES")); // SMILING FACE WITH OPEN MOUTH AND TIGHTLY-CLOSED EYES
                add(new EmojiObj("\uD83D\uDE0B", "", "em_1f60b", "<img src=\"em_1f60b\"/>", "FACE SAVOURING DELICIOUS FOOD")); // FACE SAVOURING DELICIOUS FOOD
                add(new EmojiObj("\uD83D\uDE37", "", "e40c", "<img src=\"e40c\"/>", "FACE WITH MEDICAL MASK")); // FACE WITH MEDICAL MASK
                add(new EmojiObj("\uD83D\uDE0E", "", "em_1f60e", "<img src=\"em_1f60e\"/>", "SMILING FACE WITH SUNGLASSES")); // SMILING FACE WITH SUNGLASSES
                add(new EmojiObj("\uD83D\uDE34", "", "em_1f634", "<img src=\"em_1f634\"/>", "SLEEPING FACE")); // SLEEPING FACE
                add(new EmojiObj("\uD83D\uDE35", "", "em_1f635", "<img src=\"em_1f635\"/>", "DIZZY FACE")); // DIZZY FACE
                add(new EmojiObj("\uD83D\uDE32", "", "e410", "<img src=\"e410\"/>", "ASTONISHED FACE")); // ASTONISHED FACE
                add(new EmojiObj("\uD83D\uDE1F", "", "em_1f61f", "<img src=\"em_1f61f\"/>", "WORRIED FACE")); // WORRIED FACE
                add(new EmojiObj("\uD83D\uDE26", "", "em_1f626", "<img src=\"em_1f626\"/>", "FROWNING FACE WITH OPEN MOUTH")); // FROWNING FACE WITH OPEN MOUTH
                add(new EmojiObj("\uD83D\uDE27", "", "em_1f627", "<img src=\"em_1f627\"/>", "ANGUISHED FACE")); // ANGUISHED FACE
                add(new EmojiObj("\uD83D\uDE08", "", "em_1f608", "<img src=\"em_1f608\"/>", "SMILING FACE WITH HORNS")); // SMILING FACE WITH HORNS
                add(new EmojiObj("\uD83D\uDC7F", "", "e11a", "<img src=\"e11a\"/>", "IMP")); // IMP
                add(new EmojiObj("\uD83D\uDE2E", "", "em_1f62e", "<img src=\"em_1f62e\"/>", "FACE WITH OPEN MOUTH")); // FACE WITH OPEN MOUTH
                add(new EmojiObj("\uD83D\uDE2C", "", "em_1f62c", "<img src=\"em_1f62c\"/>", "GRIMACING FACE")); // GRIMACING FACE
                add(new EmojiObj("\uD83D\uDE10", "", "em_1f610", "<img src=\"em_1f610\"/>", "NEUTRAL FACE")); // NEUTRAL FACE
                add(new EmojiObj("\uD83D\uDE15", "", "em_1f615", "<img src=\"em_1f615\"/>", "CONFUSED FACE")); // CONFUSED FACE
                add(new EmojiObj("\uD83D\uDE2F", "", "em_1f62f", "<img src=\"em_1f62f\"/>", "HUSHED FACE")); // HUSHED FACE
                add(new EmojiObj("\uD83D\uDE36", "", "em_1f636", "<img src=\"em_1f636\"/>", "FACE WITHOUT MOUTH")); // FACE WITHOUT MOUTH
                add(new EmojiObj("\uD83D\uDE07", "", "em_1f607", "<img src=\"em_1f607\"/>", "SMILING FACE WITH HALO")); // SMILING FACE WITH HALO
                add(new EmojiObj("\uD83D\uDE0F", "", "e402", "<img src=\"e402\"/>", "SMIRKING FACE")); // SMIRKING FACE
                add(new EmojiObj("\uD83D\uDE11", "", "em_1f611", "<img src=\"em_1f611\"/>", "EXPRESSIONLESS FACE")); // EXPRESSIONLESS FACE
                // Entries for people begin here. They stay in set 0, so their indexes follow
                // straight after the faces.
                add(new EmojiObj("\uD83D\uDC72", "", "e516", "<img src=\"e516\"/>", "MAN WITH GUA PI MAO")); // MAN WITH GUA PI MAO
                add(new EmojiObj("\uD83D\uDC73", "", "e517", "<img src=\"e517\"/>", "MAN WITH TURBAN")); // MAN WITH TURBAN
                add(new EmojiObj("\uD83D\uDC6E", "", "e152", "<img src=\"e152\"/>", "POLICE OFFICER")); // POLICE OFFICER
                add(new EmojiObj("\uD83D\uDC77", "", "e51b", "<img src=\"e51b\"/>", "CONSTRUCTION WORKER")); // CONSTRUCTION WORKER
                add(new EmojiObj("\uD83D\uDC82", "", "e51e", "<img src=\"e51e\"/>", "GUARDSMAN")); // GUARDSMAN
                add(new EmojiObj("\uD83D\uDC76", "", "e51a", "<img src=\"e51a\"/>", "BABY")); // BABY
                add(new EmojiObj("\uD83D\uDC66", "", "e001", "<img src=\"e001\"/>", "BOY")); // BOY
                add(new EmojiObj("\uD83D\uDC67", "", "e002", "<img src=\"e002\"/>", "GIRL")); // GIRL
                add(new EmojiObj("\uD83D\uDC68", "", "e004", "<img src=\"e004\"/>", "MAN")); // MAN
                add(new EmojiObj("\uD83D\uDC69", "", "e005", "<img src=\"e005\"/>", "WOMAN")); // WOMAN
                add(new EmojiObj("\uD83D\uDC74", "", "e518", "<img src=\"e518\"/>", "OLDER MAN")); // OLDER MAN
                add(new EmojiObj("\uD83D\uDC75", "", "e519", "<img src=\"e519\"/>", "OLDER WOMAN")); // OLDER WOMAN
                add(new EmojiObj("\uD83D\uDC71", "", "e515", "<img src=\"e515\"/>", "PERSON WITH BLOND HAIR")); // PERSON WITH BLOND HAIR
                add(new EmojiObj("\uD83D\uDC7C", "", "e04e", "<img src=\"e04e\"/>", "BABY ANGEL")); // BABY ANGEL
                add(new EmojiObj("\uD83D\uDC78", "", "e51c", "<img src=\"e51c\"/>", "PRINCESS")); // PRINCESS
                // Cat faces are kept in the first set, not the nature set. Moving them would shift
                // every later index in the flattened lists.
                add(new EmojiObj("\uD83D\uDE3A", "", "em_1f63a", "<img src=\"em_1f63a\"/>", "SMILING CAT FACE WITH OPEN MOUTH")); // SMILING CAT FACE WITH OPEN MOUTH
                add(new EmojiObj("\uD83D\uDE38", "", "em_1f638", "<img src=\"em_1f638\"/>", "GRINNING CAT FACE WITH SMILING EYES")); // GRINNING CAT FACE WITH SMILING EYES
                add(new EmojiObj("\uD83D\uDE3B", "", "em_1f63b", "<img src=\"em_1f63b\"/>", "SMILING CAT FACE WITH HEART-SHAPED EYES")); // SMILING CAT FACE WITH HEART-SHAPED EYES
                add(new EmojiObj("\uD83D\uDE3D", "", "em_1f63d", "<img src=\"em_1f63d\"/>", "KISSING CAT FACE WITH CLOSED EYES")); // KISSING CAT FACE WITH CLOSED EYES
                add(new EmojiObj("\uD83D\uDE3C", "", "em_1f63c", "<img src=\"em_1f63c\"/>", "CAT FACE WITH WRY SMILE")); // CAT FACE WITH WRY SMILE
                add(new EmojiObj("\uD83D\uDE40", "", "em_1f640", "<img src=\"em_1f640\"/>", "WEARY CAT FACE")); // WEARY CAT FACE
                add(new EmojiObj("\uD83D\uDE3F", "", "em_1f63f", "<img src=\"em_1f63f\"/>", "CRYING CAT FACE")); // CRYING CAT FACE
                add(new EmojiObj("\uD83D\uDE39", "", "em_1f639", "<img src=\"em_1f639\"/>", "CAT FACE WITH TEARS OF JOY")); // CAT FACE WITH TEARS OF JOY
                add(new EmojiObj("\uD83D\uDE3E", "", "em_1f63e", "<img src=\"em_1f63e\"/>", "POUTING CAT FACE")); // POUTING CAT FACE
                add(new EmojiObj("\uD83D\uDC79", "", "em_1f479", "<img src=\"em_1f479\"/>", "JAPANESE OGRE")); // JAPANESE OGRE
                add(new EmojiObj("\uD83D\uDC7A", "", "em_1f47a", "<img src=\"em_1f47a\"/>", "JAPANESE GOBLIN")); // JAPANESE GOBLIN
                add(new EmojiObj("\uD83D\uDE48", "", "em_1f648", "<img src=\"em_1f648\"/>", "SEE-NO-EVIL MONKEY")); // SEE-NO-EVIL MONKEY
                add(new EmojiObj("\uD83D\uDE49", "", "em_1f649", "<img src=\"em_1f649\"/>", "HEAR-NO-EVIL MONKEY")); // HEAR-NO-EVIL MONKEY
                add(new EmojiObj("\uD83D\uDE4A", "", "em_1f64a", "<img src=\"em_1f64a\"/>", "SPEAK-NO-EVIL MONKEY")); // SPEAK-NO-EVIL MONKEY
                add(new EmojiObj("\uD83D\uDC80", "", "e11c", "<img src=\"e11c\"/>", "SKULL")); // SKULL
                add(new EmojiObj("\uD83D\uDC7D", "", "e10c", "<img src=\"e10c\"/>", "EXTRATERRESTRIAL ALIEN")); // EXTRATERRESTRIAL ALIEN
                add(new EmojiObj("\uD83D\uDCA9", "", "e05a", "<img src=\"e05a\"/>", "PILE OF POO")); // PILE OF POO
                add(new EmojiObj("\uD83D\uDD25", "", "e11d", "<img src=\"e11d\"/>", "FIRE")); // FIRE
                add(new EmojiObj("\u2728", "", "e32e", "<img src=\"e32e\"/>", "SPARKLES")); // SPARKLES
                add(new EmojiObj("\uD83C\uDF1F", "", "e335", "<img src=\"e335\"/>", "GLOWING STAR")); // GLOWING STAR
                add(new EmojiObj("\uD83D\uDCAB", "", "em_1f4ab", "<img src=\"em_1f4ab\"/>", "DIZZY SYMBOL")); // DIZZY SYMBOL
                add(new EmojiObj("\uD83D\uDCA5", "", "em_1f4a5", "<img src=\"em_1f4a5\"/>", "COLLISION SYMBOL")); // COLLISION SYMBOL
                add(new EmojiObj("\uD83D\uDCA2", "", "e334", "<img src=\"e334\"/>", "ANGER SYMBOL")); // ANGER SYMBOL
                add(new EmojiObj("\uD83D\uDCA6", "", "e331", "<img src=\"e331\"/>", "SPLASHING SWEAT SYMBOL")); // SPLASHING SWEAT SYMBOL
                add(new EmojiObj("\uD83D\uDCA7", "", "em_1f4a7", "<img src=\"em_1f4a7\"/>", "DROPLET")); // DROPLET
                add(new EmojiObj("\uD83D\uDCA4", "", "e13c", "<img src=\"e13c\"/>", "SLEEPING SYMBOL")); // SLEEPING SYMBOL
                add(new EmojiObj("\uD83D\uDCA8", "", "e330", "<img src=\"e330\"/>", "DASH SYMBOL")); // DASH SYMBOL
                add(new EmojiObj("\uD83D\uDC42", "", "e41b", "<img src=\"e41b\"/>", "EAR")); // EAR
                add(new EmojiObj("\uD83D\uDC40", "", "e419", "<img src=\"e419\"/>", "EYES")); // EYES
                add(new EmojiObj("\uD83D\uDC43", "", "e41a", "<img src=\"e41a\"/>", "NOSE")); // NOSE
                add(new EmojiObj("\uD83D\uDC45", "", "em_1f445", "<img src=\"em_1f445\"/>", "TONGUE")); // TONGUE
                add(new EmojiObj("\uD83D\uDC44", "", "e41c", "<img src=\"e41c\"/>", "MOUTH")); // MOUTH
                // Hand gesture entries begin here.
                add(new EmojiObj("\uD83D\uDC4D", "", "e00e", "<img src=\"e00e\"/>", "THUMBS UP SIGN")); // THUMBS UP SIGN
                add(new EmojiObj("\uD83D\uDC4E", "", "e421", "<img src=\"e421\"/>", "THUMBS DOWN SIGN")); // THUMBS DOWN SIGN
                add(new EmojiObj("\uD83D\uDC4C", "", "e420", "<img src=\"e420\"/>", "OK HAND SIGN")); // OK HAND SIGN
                add(new EmojiObj("\uD83D\uDC4A", "", "e00d", "<img src=\"e00d\"/>", "FISTED HAND SIGN")); // FISTED HAND SIGN
                add(new EmojiObj("\u270A", "", "e010", "<img src=\"e010\"/>", "RAISED FIST")); // RAISED FIST
                add(new EmojiObj("\u270C", "", "e011", "<img src=\"e011\"/>", "VICTORY HAND")); // VICTORY HAND
                add(new EmojiObj("\uD83D\uDC4B", "", "e41e", "<img src=\"e41e\"/>", "WAVING HAND SIGN")); // WAVING HAND SIGN
                add(new EmojiObj("\u270B", "", "e012", "<img src=\"e012\"/>", "RAISED HAND")); // RAISED HAND
                add(new EmojiObj("\uD83D\uDC50", "", "e422", "<img src=\"e422\"/>", "OPEN HANDS SIGN")); // OPEN HANDS SIGN
                add(new EmojiObj("\uD83D\uDC46", "", "e22e", "<img src=\"e22e\"/>", "WHITE UP POINTING BACKHAND INDEX")); // WHITE UP POINTING BACKHAND INDEX
                add(new EmojiObj("\uD83D\uDC47", "", "e22f", "<img src=\"e22f\"/>", "WHITE DOWN POINTING BACKHAND INDEX")); // WHITE DOWN POINTING BACKHAND INDEX
                add(new EmojiObj("\uD83D\uDC49", "", "e231", "<img src=\"e231\"/>", "WHITE RIGHT POINTING BACKHAND INDEX")); // WHITE RIGHT POINTING BACKHAND INDEX
                add(new EmojiObj("\uD83D\uDC48", "", "e230", "<img src=\"e230\"/>", "WHITE LEFT POINTING BACKHAND INDEX")); // WHITE LEFT POINTING BACKHAND INDEX
                add(new EmojiObj("\uD83D\uDE4C", "", "e427", "<img src=\"e427\"/>", "PERSON RAISING BOTH HANDS IN CELEBRATION")); // PERSON RAISING BOTH HANDS IN CELEBRATION
                add(new EmojiObj("\uD83D\uDE4F", "", "e41d", "<img src=\"e41d\"/>", "PERSON WITH FOLDED HANDS")); // PERSON WITH FOLDED HANDS
                add(new EmojiObj("\u261D", "", "e00f", "<img src=\"e00f\"/>", "WHITE UP POINTING INDEX")); // WHITE UP POINTING INDEX
                add(new EmojiObj("\uD83D\uDC4F", "", "e41f", "<img src=\"e41f\"/>", "CLAPPING HANDS SIGN")); // CLAPPING HANDS SIGN
                add(new EmojiObj("\uD83D\uDCAA", "", "e14c", "<img src=\"e14c\"/>", "FLEXED BICEPS")); // FLEXED BICEPS
                add(new EmojiObj("\uD83D\uDEB6", "", "e201", "<img src=\"e201\"/>", "PEDESTRIAN")); // PEDESTRIAN
                add(new EmojiObj("\uD83C\uDFC3", "", "e115", "<img src=\"e115\"/>", "RUNNER")); // RUNNER
                add(new EmojiObj("\uD83D\uDC83", "", "e51f", "<img src=\"e51f\"/>", "DANCER")); // DANCER
                add(new EmojiObj("\uD83D\uDC6B", "", "e428", "<img src=\"e428\"/>", "MAN AND WOMAN HOLDING HANDS")); // MAN AND WOMAN HOLDING HANDS
                add(new EmojiObj("\uD83D\uDC6A", "", "em_1f46a", "<img src=\"em_1f46a\"/>", "FAMILY")); // FAMILY
                add(new EmojiObj("\uD83D\uDC6C", "", "em_1f46c", "<img src=\"em_1f46c\"/>", "TWO MEN HOLDING HANDS")); // TWO MEN HOLDING HANDS
                add(new EmojiObj("\uD83D\uDC6D", "", "em_1f46d", "<img src=\"em_1f46d\"/>", "TWO WOMEN HOLDING HANDS")); // TWO WOMEN HOLDING HANDS
                add(new EmojiObj("\uD83D\uDC8F", "", "e111", "<img src=\"e111\"/>", "KISS")); // KISS
                add(new EmojiObj("\uD83D\uDC91", "", "e425", "<img src=\"e425\"/>", "COUPLE WITH HEART")); // COUPLE WITH HEART
                add(new EmojiObj("\uD83D\uDC6F", "", "e429", "<img src=\"e429\"/>", "WOMAN WITH BUNNY EARS")); // WOMAN WITH BUNNY EARS
                add(new EmojiObj("\uD83D\uDE46", "", "e424", "<img src=\"e424\"/>", "FACE WITH OK GESTURE")); // FACE WITH OK GESTURE
                add(new EmojiObj("\uD83D\uDE45", "", "e423", "<img src=\"e423\"/>", "FACE WITH NO GOOD GESTURE")); // FACE WITH NO GOOD GESTURE
                add(new EmojiObj("\uD83D\uDC81", "", "e253", "<img src=\"e253\"/>", "INFORMATION DESK PERSON")); // INFORMATION DESK PERSON
                add(new EmojiObj("\uD83D\uDE4B", "", "em_1f64b", "<img src=\"em_1f64b\"/>", "HAPPY PERSON RAISING ONE HAND")); // HAPPY PERSON RAISING ONE HAND
                add(new EmojiObj("\uD83D\uDC86", "", "e31e", "<img src=\"e31e\"/>", "FACE MASSAGE")); // FACE MASSAGE
                add(new EmojiObj("\uD83D\uDC87", "", "e31f", "<img src=\"e31f\"/>", "HAIRCUT")); // HAIRCUT
                add(new EmojiObj("\uD83D\uDC85", "", "e31d", "<img src=\"e31d\"/>", "NAIL POLISH")); // NAIL POLISH
                add(new EmojiObj("\uD83D\uDC70", "", "em_1f470", "<img src=\"em_1f470\"/>", "BRIDE WITH VEIL")); // BRIDE WITH VEIL
                add(new EmojiObj("\uD83D\uDE4E", "", "em_1f64e", "<img src=\"em_1f64e\"/>", "PERSON WITH POUTING FACE")); // PERSON WITH POUTING FACE
                add(new EmojiObj("\uD83D\uDE4D", "", "em_1f64d", "<img src=\"em_1f64d\"/>", "PERSON FROWNING")); // PERSON FROWNING
                add(new EmojiObj("\uD83D\uDE47", "", "e426", "<img src=\"e426\"/>", "PERSON BOWING DEEPLY")); // PERSON BOWING DEEPLY
                // Clothing and accessory entries begin here.
                add(new EmojiObj("\uD83C\uDFA9", "", "e503", "<img src=\"e503\"/>", "TOP HAT")); // TOP HAT
                add(new EmojiObj("\uD83D\uDC51", "", "e10e", "<img src=\"e10e\"/>", "CROWN")); // CROWN
                add(new EmojiObj("\uD83D\uDC52", "", "e318", "<img src=\"e318\"/>", "WOMANS HAT")); // WOMANS HAT
                add(new EmojiObj("\uD83D\uDC5F", "", "e007", "<img src=\"e007\"/>", "ATHLETIC SHOE")); // ATHLETIC SHOE
                add(new EmojiObj("\uD83D\uDC5E", "", "em_1f45e", "<img src=\"em_1f45e\"/>", "MANS SHOE")); // MANS SHOE
                add(new EmojiObj("\uD83D\uDC61", "", "e31a", "<img src=\"e31a\"/>", "WOMANS SANDAL")); // WOMANS SANDAL
                add(new EmojiObj("\uD83D\uDC60", "", "e13e", "<img src=\"e13e\"/>", "HIGH-HEELED SHOE")); // HIGH-HEELED SHOE
                add(new EmojiObj("\uD83D\uDC62", "", "e31b", "<img src=\"e31b\"/>", "WOMANS BOOTS")); // WOMANS BOOTS
                add(new EmojiObj("\uD83D\uDC55", "", "e006", "<img src=\"e006\"/>", "T-SHIRT")); // T-SHIRT
                add(new EmojiObj("\uD83D\uDC54", "", "e302", "<img src=\"e302\"/>", "NECKTIE")); // NECKTIE
                add(new EmojiObj("\uD83D\uDC5A", "", "em_1f45a", "<img src=\"em_1f45a\"/>", "WOMANS CLOTHES")); // WOMANS CLOTHES
                add(new EmojiObj("\uD83D\uDC57", "", "e319", "<img src=\"e319\"/>", "DRESS")); // DRESS
                add(new EmojiObj("\uD83C\uDFBD", "", "em_1f3bd", "<img src=\"em_1f3bd\"/>", "RUNNING SHIRT WITH SASH")); // RUNNING SHIRT WITH SASH
                add(new EmojiObj("\uD83D\uDC56", "", "em_1f456", "<img src=\"em_1f456\"/>", "JEANS")); // JEANS
                add(new EmojiObj("\uD83D\uDC58", "", "e321", "<img src=\"e321\"/>", "KIMONO")); // KIMONO
                add(new EmojiObj("\uD83D\uDC59", "", "e322", "<img src=\"e322\"/>", "BIKINI")); // BIKINI
                add(new EmojiObj("\uD83D\uDCBC", "", "e11e", "<img src=\"e11e\"/>", "BRIEFCASE")); // BRIEFCASE
                add(new EmojiObj("\uD83D\uDC5C", "", "e323", "<img src=\"e323\"/>", "HANDBAG")); // HANDBAG
                add(new EmojiObj("\uD83D\uDC5D", "", "em_1f45d", "<img src=\"em_1f45d\"/>", "POUCH")); // POUCH
                add(new EmojiObj("\uD83D\uDC5B", "", "em_1f45b", "<img src=\"em_1f45b\"/>", "PURSE")); // PURSE
                add(new EmojiObj("\uD83D\uDC53", "", "em_1f453", "<img src=\"em_1f453\"/>", "EYEGLASSES")); // EYEGLASSES
                add(new EmojiObj("\uD83C\uDF80", "", "e314", "<img src=\"e314\"/>", "RIBBON")); // RIBBON
                add(new EmojiObj("\uD83C\uDF02", "", "e43c", "<img src=\"e43c\"/>", "CLOSED UMBRELLA")); // CLOSED UMBRELLA
                add(new EmojiObj("\uD83D\uDC84", "", "e31c", "<img src=\"e31c\"/>", "LIPSTICK")); // LIPSTICK
                // Heart entries begin here.
                add(new EmojiObj("\uD83D\uDC9B", "", "e32c", "<img src=\"e32c\"/>", "YELLOW HEART")); // YELLOW HEART
                add(new EmojiObj("\uD83D\uDC99", "", "e32a", "<img src=\"e32a\"/>", "BLUE HEART")); // BLUE HEART
                add(new EmojiObj("\uD83D\uDC9C", "", "e32d", "<img src=\"e32d\"/>", "PURPLE HEART")); // PURPLE HEART
                add(new EmojiObj("\uD83D\uDC9A", "", "e32b", "<img src=\"e32b\"/>", "GREEN HEART")); // GREEN HEART
                add(new EmojiObj("\u2764", "", "e022", "<img src=\"e022\"/>", "HEAVY BLACK HEART")); // HEAVY BLACK HEART
                add(new EmojiObj("\uD83D\uDC94", "", "e023", "<img src=\"e023\"/>", "BROKEN HEART")); // BROKEN HEART
                add(new EmojiObj("\uD83D\uDC97", "", "e328", "<img src=\"e328\"/>", "GROWING HEART")); // GROWING HEART
                add(new EmojiObj("\uD83D\uDC93", "", "e327", "<img src=\"e327\"/>", "BEATING HEART")); // BEATING HEART
                add(new EmojiObj("\uD83D\uDC95", "", "em_1f495", "<img src=\"em_1f495\"/>", "TWO HEARTS")); // TWO HEARTS
                add(new EmojiObj("\uD83D\uDC96", "", "em_1f496", "<img src=\"em_1f496\"/>", "SPARKLING HEART")); // SPARKLING HEART
                add(new EmojiObj("\uD83D\uDC9E", "", "em_1f49e", "<img src=\"em_1f49e\"/>", "REVOLVING HEARTS")); // REVOLVING HEARTS
                add(new EmojiObj("\uD83D\uDC98", "", "e329", "<img src=\"e329\"/>", "HEART WITH ARROW")); // HEART WITH ARROW
                add(new EmojiObj("\uD83D\uDC8C", "", "em_1f48c", "<img src=\"em_1f48c\"/>", "LOVE LETTER")); // LOVE LETTER
                add(new EmojiObj("\uD83D\uDC8B", "", "e003", "<img src=\"e003\"/>", "KISS MARK")); // KISS MARK
                add(new EmojiObj("\uD83D\uDC8D", "", "e034", "<img src=\"e034\"/>", "RING")); // RING
                add(new EmojiObj("\uD83D\uDC8E", "", "e035", "<img src=\"e035\"/>", "GEM STONE")); // GEM STONE
                add(new EmojiObj("\uD83D\uDC64", "", "em_1f464", "<img src=\"em_1f464\"/>", "BUST IN SILHOUETTE")); // BUST IN SILHOUETTE
                add(new EmojiObj("\uD83D\uDC65", "", "em_1f465", "<img src=\"em_1f465\"/>", "BUSTS IN SILHOUETTE")); // BUSTS IN SILHOUETTE
                add(new EmojiObj("\uD83D\uDCAC", "", "em_1f4ac", "<img src=\"em_1f4ac\"/>", "SPEECH BALLOON")); // SPEECH BALLOON
                add(new EmojiObj("\uD83D\uDC63", "", "e536", "<img src=\"e536\"/>", "FOOTPRINTS")); // FOOTPRINTS
                add(new EmojiObj("\uD83D\uDCAD", "", "em_1f4ad", "<img src=\"em_1f4ad\"/>", "THOUGHT BALLOON")); // THOUGHT BALLOON
            }
        }));

        // Set 1 uses types.get(1). Its entries come right after all of set 0's entries in the
        // flattened lists.
        _emojiSets.add(new EmojiSet(types.get(1), new ArrayList<EmojiObj>() {
            {
                // Nature
                add(new EmojiObj("\uD83D\uDC36", "", "e052", "<img src=\"e052\"/>", "DOG FACE")); // DOG FACE
                add(new EmojiObj("\uD83D\uDC3A", "", "e52a", "<img src=\"e52a\"/>", "WOLF FACE")); // WOLF FACE
                add(new EmojiObj("\uD83D\uDC31", "", "e04f", "<img src=\"e04f\"/>", "CAT FACE")); // CAT FACE
                add(new EmojiObj("\uD83D\uDC2D", "", "e053", "<img src=\"e053\"/>", "MOUSE FACE")); // MOUSE FACE
                add(new EmojiObj("\uD83D\uDC39", "", "e524", "<img src=\"e524\"/>", "HAMSTER FACE")); // HAMSTER FACE
                add(new EmojiObj("\uD83D\uDC30", "", "e52c", "<img src=\"e52c\"/>", "RABBIT FACE")); // RABBIT FACE
                add(new EmojiObj("\uD83D\uDC38", "", "e531", "<img src=\"e531\"/>", "FROG FACE")); // FROG FACE
                add(new EmojiObj("\uD83D\uDC2F", "", "e050", "<img src=\"e050\"/>", "TIGER FACE")); // TIGER FACE
                add(new EmojiObj("\uD83D\uDC28", "", "e527", "<img src=\"e527\"/>", "KOALA")); // KOALA
                add(new EmojiObj("\uD83D\uDC3B", "", "e051", "<img src=\"e051\"/>", "BEAR FACE")); // BEAR FACE
                add(new EmojiObj("\uD83D\uDC37", "", "e10b", "<img src=\"e10b\"/>", "PIG FACE")); // PIG FACE
                add(new EmojiObj("\uD83D\uDC3D", "", "em_1f43d", "<img src=\"em_1f43d\"/>", "PIG NOSE")); // PIG NOSE
                add(new EmojiObj("\uD83D\uDC2E", "", "e52b", "<img src=\"e52b\"/>", "COW FACE")); // COW FACE
                add(new EmojiObj("\uD83D\uDC17", "", "e52f", "<img src=\"e52f\"/>", "BOAR")); // BOAR
                add(new EmojiObj("\uD83D\uDC35", "", "e109", "<img src=\"e109\"/>", "MONKEY FACE")); // MONKEY FACE
                add(new EmojiObj("\uD83D\uDC12", "", "e528", "<img src=\"e528\"/>", "MONKEY")); // MONKEY
                add(new EmojiObj("\uD83D\uDC34", "", "e01a", "<img src=\"e01a\"/>", "HORSE FACE")); // HORSE FACE
                add(new EmojiObj("\uD83D\uDC11", "", "e529", "<img src=\"e529\"/>", "SHEEP")); // SHEEP
                add(new EmojiObj("\uD83D\uDC18", "", "e526", "<img src=\"e526\"/>", "ELEPHANT")); // ELEPHANT
                add(new EmojiObj("\uD83D\uDC3C", "", "em_1f43c", "<img src=\"em_1f43c\"/>", "PANDA FACE")); // PANDA FACE
                add(new EmojiObj("\uD83D\uDC27", "", "e055", "<img src=\"e055\"/>", "PENGUIN")); // PENGUIN
                add(new EmojiObj("\uD83D\uDC26", "", "e521", "<img src=\"e521\"/>", "BIRD")); // BIRD
                add(new EmojiObj("\uD83D\uDC24", "", "e523", "<img src=\"e523\"/>", "BABY CHICK")); // BABY CHICK
                add(new EmojiObj("\uD83D\uDC25", "", "em_1f425", "<img src=\"em_1f425\"/>", "FRONT-FACING BABY CHICK")); // FRONT-FACING BABY CHICK
                add(new EmojiObj("\uD83D\uDC23", "", "em_1f423", "<img src=\"em_1f423\"/>", "HATCHING CHICK")); // HATCHING CHICK
                add(new EmojiObj("\uD83D\uDC14", "", "e52e", "<img src=\"e52e\"/>", "CHICKEN")); // CHICKEN
                add(new EmojiObj("\uD83D\uDC0D", "", "e52d", "<img src=\"e52d\"/>", "SNAKE")); // SNAKE
                add(new EmojiObj("\uD83D\uDC22", "", "em_1f422", "<img src=\"em_1f422\"/>", "TURTLE")); // TURTLE
                add(new EmojiObj("\uD83D\uDC1B", "", "e525", "<img src=\"e525\"/>", "BUG")); // BUG
                add(new EmojiObj("\uD83D\uDC1D", "", "em_1f41d", "<img src=\"em_1f41d\"/>", "HONEYBEE")); // HONEYBEE
                add(new EmojiObj("\uD83D\uDC1C", "", "em_1f41c", "<img src=\"em_1f41c\"/>", "ANT")); // ANT
                add(new EmojiObj("\uD83D\uDC1E", "", "em_1f41e", "<img src=\"em_1f41e\"/>", "LADY BEETLE")); // LADY BEETLE
                add(new EmojiObj("\uD83D\uDC0C", "", "em_1f40c", "<img src=\"em_1f40c\"/>", "SNAIL")); // SNAIL
                add(new EmojiObj("\uD83D\uDC19", "", "e10a", "<img src=\"e10a\"/>", "OCTOPUS")); // OCTOPUS
                add(new EmojiObj("\uD83D\uDC1A", "", "e441", "<img src=\"e441\"/>", "SPIRAL SHELL")); // SPIRAL SHELL
                add(new EmojiObj("\uD83D\uDC20", "", "e522", "<img src=\"e522\"/>", "TROPICAL FISH")); // TROPICAL FISH
                add(new EmojiObj("\uD83D\uDC1F", "", "e019", "<img src=\"e019\"/>", "FISH")); // FISH
                add(new EmojiObj("\uD83D\uDC2C", "", "e520", "<img src=\"e520\"/>", "DOLPHIN")); // DOLPHIN
                add(new EmojiObj("\uD83D\uDC33", "", "e054", "<img src=\"e054\"/>", "SPOUTING WHALE")); // SPOUTING WHALE
                add(new EmojiObj("\uD83D\uDC0B", "", "em_1f40b", "<img src=\"em_1f40b\"/>", "WHALE")); // WHALE
                add(new EmojiObj("\uD83D\uDC04", "", "em_1f404", "<img src=\"em_1f404\"/>", "COW")); // COW
                add(new EmojiObj("\uD83D\uDC0F", "", "em_1f40f", "<img src=\"em_1f40f\"/>", "RAM")); // RAM
                add(new EmojiObj("\uD83D\uDC00", "", "em_1f400", "<img src=\"em_1f400\"/>", "RAT")); // RAT
                add(new EmojiObj("\uD83D\uDC03", "", "em_1f403", "<img src=\"em_1f403\"/>", "WATER BUFFALO")); // WATER BUFFALO
                add(new EmojiObj("\uD83D\uDC05", "", "em_1f405", "<img src=\"em_1f405\"/>", "TIGER")); // TIGER
                add(new EmojiObj("\uD83D\uDC07", "", "em_1f407", "<img src=\"em_1f407\"/>", "RABBIT")); // RABBIT
                add(new EmojiObj("\uD83D\uDC09", "", "em_1f409", "<img src=\"em_1f409\"/>", "DRAGON")); // DRAGON
                add(new EmojiObj("\uD83D\uDC0E", "", "e134", "<img src=\"e134\"/>", "HORSE")); // HORSE
                add(new EmojiObj("\uD83D\uDC10", "", "em_1f410", "<img src=\"em_1f410\"/>", "GOAT")); // GOAT
                add(new EmojiObj("\uD83D\uDC13", "", "em_1f413", "<img src=\"em_1f413\"/>", "ROOSTER")); // ROOSTER
                add(new EmojiObj("\uD83D\uDC15", "", "em_1f415", "<img src=\"em_1f415\"/>", "DOG")); // DOG
                add(new EmojiObj("\uD83D\uDC16", "", "em_1f416", "<img src=\"em_1f416\"/>", "PIG")); // PIG
                add(new EmojiObj("\uD83D\uDC01", "", "em_1f401", "<img src=\"em_1f401\"/>", "MOUSE")); // MOUSE
                add(new EmojiObj("\uD83D\uDC02", "", "em_1f402", "<img src=\"em_1f402\"/>", "OX")); // OX
                add(new EmojiObj("\uD83D\uDC32", "", "em_1f432", "<img src=\"em_1f432\"/>", "DRAGON FACE")); // DRAGON FACE
                add(new EmojiObj("\uD83D\uDC21", "", "em_1f421", "<img src=\"em_1f421\"/>", "BLOWFISH")); // BLOWFISH
                add(new EmojiObj("\uD83D\uDC0A", "", "em_1f40a", "<img src=\"em_1f40a\"/>", "CROCODILE")); // CROCODILE
                add(new EmojiObj("\uD83D\uDC2B", "", "e530", "<img src=\"e530\"/>", "BACTRIAN CAMEL")); // BACTRIAN CAMEL
                add(new EmojiObj("\uD83D\uDC2A", "", "em_1f42a", "<img src=\"em_1f42a\"/>", "DROMEDARY CAMEL")); // DROMEDARY CAMEL
                add(new EmojiObj("\uD83D\uDC06", "", "em_1f406", "<img src=\"em_1f406\"/>", "LEOPARD")); // LEOPARD
                add(new EmojiObj("\uD83D\uDC08", "", "em_1f408", "<img src=\"em_1f408\"/>", "CAT")); // CAT
                add(new EmojiObj("\uD83D\uDC29", "", "em_1f429", "<img src=\"em_1f429\"/>", "POODLE")); // POODLE
                add(new EmojiObj("\uD83D\uDC3E", "", "em_1f43e", "<img src=\"em_1f43e\"/>", "PAW PRINTS")); // PAW PRINTS
                // Plant entries begin here, inside the same set as the animals.
                add(new EmojiObj("\uD83D\uDC90", "", "e306", "<img src=\"e306\"/>", "BOUQUET")); // BOUQUET
                add(new EmojiObj("\uD83C\uDF38", "", "e030", "<img src=\"e030\"/>", "CHERRY BLOSSOM")); // CHERRY BLOSSOM
                add(new EmojiObj("\uD83C\uDF37", "", "e304", "<img src=\"e304\"/>", "TULIP")); // TULIP
                add(new EmojiObj("\uD83C\uDF40", "", "e110", "<img src=\"e110\"/>", "FOUR LEAF CLOVER")); // FOUR LEAF CLOVER
                add(new EmojiObj("\uD83C\uDF39", "", "e032", "<img src=\"e032\"/>", "ROSE")); // ROSE
                add(new EmojiObj("\uD83C\uDF3B", "", "e305", "<img src=\"e305\"/>", "SUNFLOWER")); // SUNFLOWER
                add(new EmojiObj("\uD83C\uDF3A", "", "e303", "<img src=\"e303\"/>", "HIBISCUS")); // HIBISCUS
                add(new EmojiObj("\uD83C\uDF41", "", "e118", "<img src=\"e118\"/>", "MAPLE LEAF")); // MAPLE LEAF
                add(new EmojiObj("\uD83C\uDF43", "", "e447", "<img src=\"e447\"/>", "LEAF FLUTTERING IN WIND")); // LEAF FLUTTERING IN WIND
                add(new EmojiObj("\uD83C\uDF42", "", "e119", "<img src=\"e119\"/>", "FALLEN LEAF")); // FALLEN LEAF
                add(new EmojiObj("\uD83C\uDF3F", "", "em_1f33f", "<img src=\"em_1f33f\"/>", "HERB")); // HERB
                add(new EmojiObj("\uD83C\uDF3E", "", "e444", "<img src=\"e444\"/>", "EAR OF RICE")); // EAR OF RICE
                add(new EmojiObj("\uD83C\uDF44", "", "em_1f344", "<img src=\"em_1f344\"/>", "MUSHROOM")); // MUSHROOM
                add(new EmojiObj("\uD83C\uDF35", "", "e308", "<img src=\"e308\"/>", "CACTUS")); // CACTUS
                add(new EmojiObj("\uD83C\uDF34", "", "e307", "<img src=\"e307\"/>", "PALM TREE")); // PALM TREE
                add(new EmojiObj("\uD83C\uDF32", "", "em_1f332", "<img src=\"em_1f332\"/>", "EVERGREEN TREE")); // EVERGREEN TREE
                add(new EmojiObj("\uD83C\uDF33", "", "em_1f333", "<img src=\"em_1f333\"/>", "DECIDUOUS TREE")); // DECIDUOUS TREE
                add(new EmojiObj("\uD83C\uDF30", "", "em_1f330", "<img src=\"em_1f330\"/>", "CHESTNUT")); // CHESTNUT
                add(new EmojiObj("\uD83C\uDF31", "", "em_1f331", "<img src=\"em_1f331\"/>", "SEEDLING")); // SEEDLING
                add(new EmojiObj("\uD83C\uDF3C", "", "em_1f33c", "<img src=\"em_1f33c\"/>", "BLOSSOM")); // BLOSSOM
                // Sky and globe entries begin here.
                add(new EmojiObj("\uD83C\uDF10", "", "em_1f310", "<img src=\"em_1f310\"/>", "GLOBE WITH MERIDIANS")); // GLOBE WITH MERIDIANS
                add(new EmojiObj("\uD83C\uDF1E", "", "em_1f31e", "<img src=\"em_1f31e\"/>", "SUN WITH FACE")); // SUN WITH FACE
                add(new EmojiObj("\uD83C\uDF1D", "", "em_1f31d", "<img src=\"em_1f31d\"/>", "FULL MOON WITH FACE")); // FULL MOON WITH FACE
                add(new EmojiObj("\uD83C\uDF1A", "", "em_1f31a", "<img src=\"em_1f31a\"/>", "NEW MOON WITH FACE")); // NEW MOON WITH FACE
                add(new EmojiObj("\uD83C\uDF11", "", "em_1f311", "<img src=\"em_1f311\"/>", "NEW MOON SYMBOL")); // NEW MOON SYMBOL
                add(new EmojiObj("\uD83C\uDF12", "", "em_1f312", "<img src=\"em_1f312\"/>", "WAXING CRESCENT MOON SYMBOL")); // WAXING CRESCENT MOON SYMBOL
                add(new EmojiObj("\uD83C\uDF13", "", "em_1f313", "<img src=\"em_1f313\"/>", "FIRST QUARTER MOON SYMBOL")); // FIRST QUARTER MOON SYMBOL
                add(new EmojiObj("\uD83C\uDF14", "", "em_1f314", "<img src=\"em_1f314\"/>", "WAXING GIBBOUS MOON SYMBOL")); // WAXING GIBBOUS MOON SYMBOL
                add(new EmojiObj("\uD83C\uDF15", "", "em_1f315", "<img src=\"em_1f315\"/>", "FULL MOON SYMBOL")); // FULL MOON SYMBOL
                add(new EmojiObj("\uD83C\uDF16", "", "em_1f316", "<img src=\"em_1f316\"/>", "WANING GIBBOUS MOON SYMBOL")); // WANING GIBBOUS MOON SYMBOL
                add(new EmojiObj("\uD83C\uDF17", "", "em_1f317", "<img src=\"em_1f317\"/>", "LAST QUARTER MOON SYMBOL")); // LAST QUARTER MOON SYMBOL
                add(new EmojiObj("\uD83C\uDF18", "", "em_1f318", "<img src=\"em_1f318\"/>", "WANING CRESCENT MOON SYMBOL")); // WANING CRESCENT MOON SYMBOL
                add(new EmojiObj("\uD83C\uDF1C", "", "em_1f31c", "<img src=\"em_1f31c\"/>", "LAST QUARTER MOON WITH FACE")); // LAST QUARTER MOON WITH FACE
                add(new EmojiObj("\uD83C\uDF1B", "", "em_1f31b", "<img src=\"em_1f31b\"/>", "FIRST QUARTER MOON WITH FACE")); // FIRST QUARTER MOON WITH FACE
                add(new EmojiObj("\uD83C\uDF19", "", "e04c", "<img src=\"e04c\"/>", "CRESCENT MOON")); // CRESCENT MOON
                add(new EmojiObj("\uD83C\uDF0D", "", "em_1f30d", "<img src=\"em_1f30d\"/>", "EARTH GLOBE EUROPE-AFRICA")); // EARTH GLOBE EUROPE-AFRICA
                add(new EmojiObj("\uD83C\uDF0E", "", "em_1f30e", "<img src=\"em_1f30e\"/>", "EARTH GLOBE AMERICAS")); // EARTH GLOBE AMERICAS
                add(new EmojiObj("\uD83C\uDF0F", "", "em_1f30f", "<img src=\"em_1f30f\"/>", "EARTH GLOBE ASIA-AUSTRALIA")); // EARTH GLOBE ASIA-AUSTRALIA
                add(new EmojiObj("\uD83C\uDF0B", "", "em_1f30b", "<img src=\"em_1f30b\"/>", "VOLCANO")); // VOLCANO
                add(new EmojiObj("\uD83C\uDF0C", "", "em_1f30c", "<img src=\"em_1f30c\"/>", "MILKY WAY")); // MILKY WAY
                add(new EmojiObj("\uD83C\uDF20", "", "em_1f320", "<img src=\"em_1f320\"/>", "SHOOTING STAR")); // SHOOTING STAR
                // The weather entries here are single chars.
                add(new EmojiObj("\u2B50", "", "e32f", "<img src=\"e32f\"/>", "WHITE MEDIUM STAR")); // WHITE MEDIUM STAR
                add(new EmojiObj("\u2600", "", "e04a", "<img src=\"e04a\"/>", "BLACK SUN WITH RAYS")); // BLACK SUN WITH RAYS
                add(new EmojiObj("\u26C5", "", "em_26c5", "<img src=\"em_26c5\"/>", "SUN BEHIND CLOUD")); // SUN BEHIND CLOUD
                add(new EmojiObj("\u2601", "", "e049", "<img src=\"e049\"/>", "CLOUD")); // CLOUD
                add(new EmojiObj("\u26A1", "", "e13d", "<img src=\"e13d\"/>", "HIGH VOLTAGE SIGN")); // HIGH VOLTAGE SIGN
                add(new EmojiObj("\u2614", "", "e04b", "<img src=\"e04b\"/>", "UMBRELLA WITH RAIN DROPS")); // UMBRELLA WITH RAIN DROPS
                add(new EmojiObj("\u2744", "", "em_2744", "<img src=\"em_2744\"/>", "SNOWFLAKE")); // SNOWFLAKE
                add(new EmojiObj("\u26C4", "", "e048", "<img src=\"e048\"/>", "SNOWMAN WITHOUT SNOW")); // SNOWMAN WITHOUT SNOW
                add(new EmojiObj("\uD83C\uDF00", "", "e443", "<img src=\"e443\"/>", "CYCLONE")); // CYCLONE
                add(new EmojiObj("\uD83C\uDF01", "", "em_1f301", "<img src=\"em_1f301\"/>", "FOGGY")); // FOGGY
                add(new EmojiObj("\uD83C\uDF08", "", "e44c", "<img src=\"e44c\"/>", "RAINBOW")); // RAINBOW
                add(new EmojiObj("\uD83C\uDF0A", "", "e43e", "<img src=\"e43e\"/>", "WATER WAVE")); // WATER WAVE
            }
        }));

        // Set 2 uses types.get(2). Its entries come after sets 0 and 1 in the flattened lists.
        _emojiSets.add(new EmojiSet(types.get(2), new ArrayList<EmojiObj>() {
            {
                // Objects
                add(new EmojiObj("\uD83C\uDF8D", "", "e436", "<img src=\"e436\"/>", "PINE DECORATION")); // PINE DECORATION
                add(new EmojiObj("\uD83D\uDC9D", "", "e437", "<img src=\"e437\"/>", "HEART WITH RIBBON")); // HEART WITH RIBBON
                add(new EmojiObj("\uD83C\uDF8E", "", "e438", "<img src=\"e438\"/>", "JAPANESE DOLLS")); // JAPANESE DOLLS
                add(new EmojiObj("\uD83C\uDF92", "", "e43a", "<img src=\"e43a\"/>", "SCHOOL SATCHEL")); // SCHOOL SATCHEL
                add(new EmojiObj("\uD83C\uDF93", "", "e439", "<img src=\"e439\"/>", "GRADUATION CAP")); // GRADUATION CAP
                add(new EmojiObj("\uD83C\uDF8F", "", "e43b", "<img src=\"e43b\"/>", "CARP STREAMER")); // CARP STREAMER
                add(new EmojiObj("\uD83C\uDF86", "", "e117", "<img src=\"e117\"/>", "FIREWORKS")); // FIREWORKS
                add(new EmojiObj("\uD83C\uDF87", "", "e440", "<img src=\"e440\"/>", "FIREWORK SPARKLER")); // FIREWORK SPARKLER
                add(new EmojiObj("\uD83C\uDF90", "", "e442", "<img src=\"e442\"/>", "WIND CHIME")); // WIND CHIME
                add(new EmojiObj("\uD83C\uDF91", "", "e446", "<img src=\"e446\"/>", "MOON VIEWING CEREMONY")); // MOON VIEWING CEREMONY
                add(new EmojiObj("\uD83C\uDF83", "", "e445", "<img src=\"e445\"/>", "JACK-O-LANTERN")); // JACK-O-LANTERN
                add(new EmojiObj("\uD83D\uDC7B", "", "e11b", "<img src=\"e11b\"/>", "GHOST")); // GHOST
                add(new EmojiObj("\uD83C\uDF85", "", "e448", "<img src=\"e448\"/>", "FATHER CHRISTMAS")); // FATHER CHRISTMAS
                add(new EmojiObj("\uD83C\uDF84", "", "e033", "<img src=\"e033\"/>", "CHRISTMAS TREE")); // CHRISTMAS TREE
                add(new EmojiObj("\uD83C\uDF81", "", "e112", "<img src=\"e112\"/>", "WRAPPED PRESENT")); // WRAPPED PRESENT
                add(new EmojiObj("\uD83C\uDF8B", "", "em_1f38b", "<img src=\"em_1f38b\"/>", "TANABATA TREE")); // TANABATA TREE
                add(new EmojiObj("\uD83C\uDF89", "", "e312", "<img src=\"e312\"/>", "PARTY POPPER")); // PARTY POPPER
                add(new EmojiObj("\uD83C\uDF8A", "", "em_1f38a", "<img src=\"em_1f38a\"/>", "CONFETTI BALL")); // CONFETTI BALL
                add(new EmojiObj("\uD83C\uDF88", "", "e310", "<img src=\"e310\"/>", "BALLOON")); // BALLOON
                add(new EmojiObj("\uD83C\uDF8C", "", "e143", "<img src=\"e143\"/>", "CROSSED FLAGS")); // CROSSED FLAGS
                add(new EmojiObj("\uD83D\uDD2E", "", "em_1f52e", "<img src=\"em_1f52e\"/>", "CRYSTAL BALL")); // CRYSTAL BALL
                // Media and electronics entries begin here.
                add(new EmojiObj("\uD83C\uDFA5", "", "e03d", "<img src=\"e03d\"/>", "MOVIE CAMERA")); // MOVIE CAMERA
                add(new EmojiObj("\uD83D\uDCF7", "", "e008", "<img src=\"e008\"/>", "CAMERA")); // CAMERA
                add(new EmojiObj("\uD83D\uDCF9", "", "em_1f4f9", "<img src=\"em_1f4f9\"/>", "VIDEO CAMERA")); // VIDEO CAMERA
                add(new EmojiObj("\uD83D\uDCFC", "", "e129", "<img src=\"e129\"/>", "VIDEOCASSETTE")); // VIDEOCASSETTE
                add(new EmojiObj("\uD83D\uDCBF", "", "e126", "<img src=\"e126\"/>", "OPTICAL DISC")); // OPTICAL DISC
                add(new EmojiObj("\uD83D\uDCC0", "", "e127", "<img src=\"e127\"/>", "DVD")); // DVD
                add(new EmojiObj("\uD83D\uDCBD", "", "e316", "<img src=\"e316\"/>", "MINIDISC")); // MINIDISC
                add(new EmojiObj("\uD83D\uDCBE", "", "em_1f4be", "<img src=\"em_1f4be\"/>", "FLOPPY DISK")); // FLOPPY DISK
                add(new EmojiObj("\uD83D\uDCBB", "", "e00c", "<img src=\"e00c\"/>", "PERSONAL COMPUTER")); // PERSONAL COMPUTER
                add(new EmojiObj("\uD83D\uDCF1", "", "e00a", "<img src=\"e00a\"/>", "MOBILE PHONE")); // MOBILE PHONE
                add(new EmojiObj("\u260E", "", "e009", "<img src=\"e009\"/>", "BLACK TELEPHONE")); // BLACK TELEPHONE
                add(new EmojiObj("\uD83D\uDCDE", "", "em_1f4de", "<img src=\"em_1f4de\"/>", "TELEPHONE RECEIVER")); // TELEPHONE RECEIVER
                add(new EmojiObj("\uD83D\uDCDF", "", "em_1f4df", "<img src=\"em_1f4df\"/>", "PAGER")); // PAGER
                add(new EmojiObj("\uD83D\uDCE0", "", "e00b", "<img src=\"e00b\"/>", "FAX MACHINE")); // FAX MACHINE
                add(new EmojiObj("\uD83D\uDCE1", "", "e14b", "<img src=\"e14b\"/>", "SATELLITE ANTENNA")); // SATELLITE ANTENNA
                add(new EmojiObj("\uD83D\uDCFA", "", "e12a", "<img src=\"e12a\"/>", "TELEVISION")); // TELEVISION
                add(new EmojiObj("\uD83D\uDCFB", "", "e128", "<img src=\"e128\"/>", "RADIO")); // RADIO
                add(new EmojiObj("\uD83D\uDD0A", "", "e141", "<img src=\"e141\"/>", "SPEAKER WITH THREE SOUND WAVES")); // SPEAKER WITH THREE SOUND WAVES
                add(new EmojiObj("\uD83D\uDD09", "", "em_1f509", "<img src=\"em_1f509\"/>", "SPEAKER WITH ONE SOUND WAVE")); // SPEAKER WITH ONE SOUND WAVE
                add(new EmojiObj("\uD83D\uDD08", "", "em_1f508", "<img src=\"em_1f508\"/>", "SPEAKER")); // SPEAKER
                add(new EmojiObj("\uD83D\uDD07", "", "em_1f507", "<img src=\"em_1f507\"/>", "SPEAKER WITH CANCELLATION STROKE")); // SPEAKER WITH CANCELLATION STROKE
                // Sound and alert entries begin here.
                add(new EmojiObj("\uD83D\uDD14", "", "e325", "<img src=\"e325\"/>", "BELL")); // BELL
                add(new EmojiObj("\uD83D\uDD15", "", "em_1f515", "<img src=\"em_1f515\"/>", "BELL WITH CANCELLATION STROKE")); // BELL WITH CANCELLATION STROKE
                add(new EmojiObj("\uD83D\uDCE2", "", "e142", "<img src=\"e142\"/>", "PUBLIC ADDRESS LOUDSPEAKER")); // PUBLIC ADDRESS LOUDSPEAKER
                add(new EmojiObj("\uD83D\uDCE3", "", "e317", "<img src=\"e317\"/>", "CHEERING MEGAPHONE")); // CHEERING MEGAPHONE
                add(new EmojiObj("\u23F3", "", "em_23f3", "<img src=\"em_23f3\"/>", "HOURGLASS WITH FLOWING SAND")); // HOURGLASS WITH FLOWING SAND
                add(new EmojiObj("\u231B", "", "em_231b", "<img src=\"em_231b\"/>", "HOURGLASS")); // HOURGLASS
                add(new EmojiObj("\u23F0", "", "em_23f0", "<img src=\"em_23f0\"/>", "ALARM CLOCK")); // ALARM CLOCK
                add(new EmojiObj("\u231A", "", "em_231a", "<img src=\"em_231a\"/>", "WATCH")); // WATCH
                add(new EmojiObj("\uD83D\uDD13", "", "e145", "<img src=\"e145\"/>", "OPEN LOCK")); // OPEN LOCK
                add(new EmojiObj("\uD83D\uDD12", "", "e144", "<img src=\"e144\"/>", "LOCK")); // LOCK
                add(new EmojiObj("\uD83D\uDD0F", "", "em_1f50f", "<img src=\"em_1f50f\"/>", "LOCK WITH INK PEN")); // LOCK WITH INK PEN
                add(new EmojiObj("\uD83D\uDD10", "", "em_1f510", "<img src=\"em_1f510\"/>", "CLOSED LOCK WITH KEY")); // CLOSED LOCK WITH KEY
                add(new EmojiObj("\uD83D\uDD11", "", "e03f", "<img src=\"e03f\"/>", "KEY")); // KEY
                add(new EmojiObj("\uD83D\uDD0E", "", "em_1f50e", "<img src=\"em_1f50e\"/>", "RIGHT-POINTING MAGNIFYING GLASS")); // RIGHT-POINTING MAGNIFYING GLASS
                add(new EmojiObj("\uD83D\uDCA1", "", "e10f", "<img src=\"e10f\"/>", "ELECTRIC LIGHT BULB")); // ELECTRIC LIGHT BULB
                add(new EmojiObj("\uD83D\uDD26", "", "em_1f526", "<img src=\"em_1f526\"/>", "ELECTRIC TORCH")); // ELECTRIC TORCH
                add(new EmojiObj("\uD83D\uDD06", "", "em_1f506", "<img src=\"em_1f506\"/>", "HIGH BRIGHTNESS SYMBOL")); // HIGH BRIGHTNESS SYMBOL
                add(new EmojiObj("\uD83D\uDD05", "", "em_1f505", "<img src=\"em_1f505\"/>", "LOW BRIGHTNESS SYMBOL")); // LOW BRIGHTNESS SYMBOL
                add(new EmojiObj("\uD83D\uDD0C", "", "em_1f50c", "<img src=\"em_1f50c\"/>", "ELECTRIC PLUG")); // ELECTRIC PLUG
                add(new EmojiObj("\uD83D\uDD0B", "", "em_1f50b", "<img src=\"em_1f50b\"/>", "BATTERY")); // BATTERY
                add(new EmojiObj("\uD83D\uDD0D", "", "e114", "<img src=\"e114\"/>", "LEFT-POINTING MAGNIFYING GLASS")); // LEFT-POINTING MAGNIFYING GLASS
                add(new EmojiObj("\uD83D\uDEC1", "", "em_1f6c1", "<img src=\"em_1f6c1\"/>", "BATHTUB")); // BATHTUB
                add(new EmojiObj("\uD83D\uDEC0", "", "e13f", "<img src=\"e13f\"/>", "BATH")); // BATH
                add(new EmojiObj("\uD83D\uDEBF", "", "em_1f6bf", "<img src=\"em_1f6bf\"/>", "SHOWER")); // SHOWER
                add(new EmojiObj("\uD83D\uDEBD", "", "e140", "<img src=\"e140\"/>", "TOILET")); // TOILET
                add(new EmojiObj("\uD83D\uDD27", "", "em_1f527", "<img src=\"em_1f527\"/>", "WRENCH")); // WRENCH
                add(new EmojiObj("\uD83D\uDD29", "", "em_1f529", "<img src=\"em_1f529\"/>", "NUT AND BOLT")); // NUT AND BOLT
                add(new EmojiObj("\uD83D\uDD28", "", "e116", "<img src=\"e116\"/>", "HAMMER")); // HAMMER
                add(new EmojiObj("\uD83D\uDEAA", "", "em_1f6aa", "<img src=\"em_1f6aa\"/>", "DOOR")); // DOOR
                add(new EmojiObj("\uD83D\uDEAC", "", "e30e", "<img src=\"e30e\"/>", "SMOKING SYMBOL")); // SMOKING SYMBOL
                add(new EmojiObj("\uD83D\uDCA3", "", "e311", "<img src=\"e311\"/>", "BOMB")); // BOMB
                add(new EmojiObj("\uD83D\uDD2B", "", "e113", "<img src=\"e113\"/>", "PISTOL")); // PISTOL
                add(new EmojiObj("\uD83D\uDD2A", "", "em_1f52a", "<img src=\"em_1f52a\"/>", "HOCHO")); // HOCHO
                add(new EmojiObj("\uD83D\uDC8A", "", "e30f", "<img src=\"e30f\"/>", "PILL")); // PILL
                add(new EmojiObj("\uD83D\uDC89", "", "e13b", "<img src=\"e13b\"/>", "SYRINGE")); // SYRINGE
                // Money entries begin here.
                add(new EmojiObj("\uD83D\uDCB0", "", "e12f", "<img src=\"e12f\"/>", "MONEY BAG")); // MONEY BAG
                add(new EmojiObj("\uD83D\uDCB4", "", "em_1f4b4", "<img src=\"em_1f4b4\"/>", "BANKNOTE WITH YEN SIGN")); // BANKNOTE WITH YEN SIGN
                add(new EmojiObj("\uD83D\uDCB5", "", "em_1f4b5", "<img src=\"em_1f4b5\"/>", "BANKNOTE WITH DOLLAR SIGN")); // BANKNOTE WITH DOLLAR SIGN
                add(new EmojiObj("\uD83D\uDCB7", "", "em_1f4b7", "<img src=\"em_1f4b7\"/>", "BANKNOTE WITH POUND SIGN")); // BANKNOTE WITH POUND SIGN
                add(new EmojiObj("\uD83D\uDCB6", "", "em_1f4b6", "<img src=\"em_1f4b6\"/>", "BANKNOTE WITH EURO SIGN")); // BANKNOTE WITH EURO SIGN
                add(new EmojiObj("\uD83D\uDCB3", "", "em_1f4b3", "<img src=\"em_1f4b3\"/>", "CREDIT CARD")); // CREDIT CARD
                add(new EmojiObj("\uD83D\uDCB8", "", "em_1f4b8", "<img src=\"em_1f4b8\"/>", "MONEY WITH WINGS")); // MONEY WITH WINGS
                add(new EmojiObj("\uD83D\uDCF2", "", "e104", "<img src=\"e104\"/>", "MOBILE PHONE WITH RIGHTWARDS ARROW AT LEFT")); // MOBILE PHONE WITH RIGHTWARDS ARROW AT LEFT
                // Mail entries begin here.
                add(new EmojiObj("\uD83D\uDCE7", "", "em_1f4e7", "<img src=\"em_1f4e7\"/>", "E-MAIL SYMBOL")); // E-MAIL SYMBOL
                add(new EmojiObj("\uD83D\uDCE5", "", "em_1f4e5", "<img src=\"em_1f4e5\"/>", "INBOX TRAY")); // INBOX TRAY
                add(new EmojiObj("\uD83D\uDCE4", "", "em_1f4e4", "<img src=\"em_1f4e4\"/>", "OUTBOX TRAY")); // OUTBOX TRAY
                add(new EmojiObj("\u2709", "", "em_2709", "<img src=\"em_2709\"/>", "ENVELOPE")); // ENVELOPE
                add(new EmojiObj("\uD83D\uDCE9", "", "e103", "<img src=\"e103\"/>", "ENVELOPE WITH DOWNWARDS ARROW ABOVE")); // ENVELOPE WITH DOWNWARDS ARROW ABOVE
                add(new EmojiObj("\uD83D\uDCE8", "", "em_1f4e8", "<img src=\"em_1f4e8\"/>", "INCOMING ENVELOPE")); // INCOMING ENVELOPE
                add(new EmojiObj("\uD83D\uDCEF", "", "em_1f4ef", "<img src=\"em_1f4ef\"/>", "POSTAL HORN")); // POSTAL HORN
                add(new EmojiObj("\uD83D\uDCEB", "", "e101", "<img src=\"e101\"/>", "CLOSED MAILBOX WITH RAISED FLAG")); // CLOSED MAILBOX WITH RAISED FLAG
                add(new EmojiObj("\uD83D\uDCEA", "", "em_1f4ea", "<img src=\"em_1f4ea\"/>", "CLOSED MAILBOX WITH LOWERED FLAG")); // CLOSED MAILBOX WITH LOWERED FLAG
                add(new EmojiObj("\uD83D\uDCEC", "", "em_1f4ec", "<img src=\"em_1f4ec\"/>", "OPEN MAILBOX WITH RAISED FLAG")); // OPEN MAILBOX WITH RAISED FLAG
                add(new EmojiObj("\uD83D\uDCED", "", "em_1f4ed", "<img src=\"em_1f4ed\"/>", "OPEN MAILBOX WITH LOWERED FLAG")); // OPEN MAILBOX WITH LOWERED FLAG
                add(new EmojiObj("\uD83D\uDCEE", "", "e102", "<img src=\"e102\"/>", "POSTBOX")); // POSTBOX
                add(new EmojiObj("\uD83D\uDCE6", "", "em_1f4e6", "<img src=\"em_1f4e6\"/>", "PACKAGE")); // PACKAGE
                // Paper and stationery entries begin here.
                add(new EmojiObj("\uD83D\uDCDD", "", "e301", "<img src=\"e301\"/>", "MEMO")); // MEMO
                add(new EmojiObj("\uD83D\uDCC4", "", "em_1f4c4", "<img src=\"em_1f4c4\"/>", "PAGE FACING UP")); // PAGE FACING UP
                add(new EmojiObj("\uD83D\uDCC3", "", "em_1f4c3", "<img src=\"em_1f4c3\"/>", "PAGE WITH CURL")); // PAGE WITH CURL
                add(new EmojiObj("\uD83D\uDCD1", "", "em_1f4d1", "<img src=\"em_1f4d1\"/>", "BOOKMARK TABS")); // BOOKMARK TABS
                add(new EmojiObj("\uD83D\uDCCA", "", "em_1f4ca", "<img src=\"em_1f4ca\"/>", "BAR CHART")); // BAR CHART
                add(new EmojiObj("\uD83D\uDCC8", "", "em_1f4c8", "<img src=\"em_1f4c8\"/>", "CHART WITH UPWARDS TREND")); // CHART WITH UPWARDS TREND
                add(new EmojiObj("\uD83D\uDCC9", "", "em_1f4c9", "<img src=\"em_1f4c9\"/>", "CHART WITH DOWNWARDS TREND")); // CHART WITH DOWNWARDS TREND
                add(new EmojiObj("\uD83D\uDCDC", "", "em_1f4dc", "<img src=\"em_1f4dc\"/>", "SCROLL")); // SCROLL
                add(new EmojiObj("\uD83D\uDCCB", "", "em_1f4cb", "<img src=\"em_1f4cb\"/>", "CLIPBOARD")); // CLIPBOARD
                add(new EmojiObj("\uD83D\uDCC5", "", "em_1f4c5", "<img src=\"em_1f4c5\"/>", "CALENDAR")); // CALENDAR
                add(new EmojiObj("\uD83D\uDCC6", "", "em_1f4c6", "<img src=\"em_1f4c6\"/>", "TEAR-OFF CALENDAR")); // TEAR-OFF CALENDAR
                add(new EmojiObj("\uD83D\uDCC7", "", "em_1f4c7", "<img src=\"em_1f4c7\"/>", "CARD INDEX")); // CARD INDEX
                add(new EmojiObj("\uD83D\uDCC1", "", "em_1f4c1", "<img src=\"em_1f4c1\"/>", "FILE FOLDER")); // FILE FOLDER
                add(new EmojiObj("\uD83D\uDCC2", "", "em_1f4c2", "<img src=\"em_1f4c2\"/>", "OPEN FILE FOLDER")); // OPEN FILE FOLDER
                add(new EmojiObj("\u2702", "", "e313", "<img src=\"e313\"/>", "BLACK SCISSORS")); // BLACK SCISSORS
                add(new EmojiObj("\uD83D\uDCCC", "", "em_1f4cc", "<img src=\"em_1f4cc\"/>", "PUSHPIN")); // PUSHPIN
                add(new EmojiObj("\uD83D\uDCCE", "", "em_1f4ce", "<img src=\"em_1f4ce\"/>", "PAPERCLIP")); // PAPERCLIP
                add(new EmojiObj("\u2712", "", "em_2712", "<img src=\"em_2712\"/>", "BLACK NIB")); // BLACK NIB
                add(new EmojiObj("\u270F", "", "em_270f", "<img src=\"em_270f\"/>", "PENCIL")); // PENCIL
                add(new EmojiObj("\uD83D\uDCCF", "", "em_1f4cf", "<img src=\"em_1f4cf\"/>", "STRAIGHT RULER")); // STRAIGHT RULER
                add(new EmojiObj("\uD83D\uDCD0", "", "em_1f4d0", "<img src=\"em_1f4d0\"/>", "TRIANGULAR RULER")); // TRIANGULAR RULER
                add(new EmojiObj("\uD83D\uDCD5", "", "em_1f4d5", "<img src=\"em_1f4d5\"/>", "CLOSED BOOK")); // CLOSED BOOK
                add(new EmojiObj("\uD83D\uDCD7", "", "em_1f4d7", "<img src=\"em_1f4d7\"/>", "GREEN BOOK")); // GREEN BOOK
                add(new EmojiObj("\uD83D\uDCD8", "", "em_1f4d8", "<img src=\"em_1f4d8\"/>", "BLUE BOOK")); // BLUE BOOK
                add(new EmojiObj("\uD83D\uDCD9", "", "em_1f4d9", "<img src=\"em_1f4d9\"/>", "ORANGE BOOK")); // ORANGE BOOK
                add(new EmojiObj("\uD83D\uDCD3", "", "em_1f4d3", "<img src=\"em_1f4d3\"/>", "NOTEBOOK")); // NOTEBOOK
                add(new EmojiObj("\uD83D\uDCD4", "", "em_1f4d4", "<img src=\"em_1f4d4\"/>", "NOTEBOOK WITH DECORATIVE COVER")); // NOTEBOOK WITH DECORATIVE COVER
                add(new EmojiObj("\uD83D\uDCD2", "", "em_1f4d2", "<img src=\"em_1f4d2\"/>", "LEDGER")); // LEDGER
                add(new EmojiObj("\uD83D\uDCDA", "", "em_1f4da", "<img src=\"em_1f4da\"/>", "BOOKS")); // BOOKS
                add(new EmojiObj("\uD83D\uDCD6", "", "e148", "<img src=\"e148\"/>", "OPEN BOOK")); // OPEN BOOK
                add(new EmojiObj("\uD83D\uDD16", "", "em_1f516", "<img src=\"em_1f516\"/>", "BOOKMARK")); // BOOKMARK
                add(new EmojiObj("\uD83D\uDCDB", "", "em_1f4db", "<img src=\"em_1f4db\"/>", "NAME BADGE")); // NAME BADGE
                add(new EmojiObj("\uD83D\uDD2C", "", "em_1f52c", "<img src=\"em_1f52c\"/>", "MICROSCOPE")); // MICROSCOPE
                add(new EmojiObj("\uD83D\uDD2D", "", "em_1f52d", "<img src=\"em_1f52d\"/>", "TELESCOPE")); // TELESCOPE
                add(new EmojiObj("\uD83D\uDCF0", "", "em_1f4f0", "<img src=\"em_1f4f0\"/>", "NEWSPAPER")); // NEWSPAPER
                // Art, music and game entries begin here.
                add(new EmojiObj("\uD83C\uDFA8", "", "e502", "<img src=\"e502\"/>", "ARTIST PALETTE")); // ARTIST PALETTE
                add(new EmojiObj("\uD83C\uDFAC", "", "e324", "<img src=\"e324\"/>", "CLAPPER BOARD")); // CLAPPER BOARD
                add(new EmojiObj("\uD83C\uDFA4", "", "e03c", "<img src=\"e03c\"/>", "MICROPHONE")); // MICROPHONE
                add(new EmojiObj("\uD83C\uDFA7", "", "e30a", "<img src=\"e30a\"/>", "HEADPHONE")); // HEADPHONE
                add(new EmojiObj("\uD83C\uDFBC", "", "em_1f3bc", "<img src=\"em_1f3bc\"/>", "MUSICAL SCORE")); // MUSICAL SCORE
                add(new EmojiObj("\uD83C\uDFB5", "", "e03e", "<img src=\"e03e\"/>", "MUSICAL NOTE")); // MUSICAL NOTE
                add(new EmojiObj("\uD83C\uDFB6", "", "e326", "<img src=\"e326\"/>", "MULTIPLE MUSICAL NOTES")); // MULTIPLE MUSICAL NOTES
                add(new EmojiObj("\uD83C\uDFB9", "", "em_1f3b9", "<img src=\"em_1f3b9\"/>", "MUSICAL KEYBOARD")); // MUSICAL KEYBOARD
                add(new EmojiObj("\uD83C\uDFBB", "", "em_1f3bb", "<img src=\"em_1f3bb\"/>", "VIOLIN")); // VIOLIN
                add(new EmojiObj("\uD83C\uDFBA", "", "e042", "<img src=\"e042\"/>", "TRUMPET")); // TRUMPET
                add(new EmojiObj("\uD83C\uDFB7", "", "e040", "<img src=\"e040\"/>", "SAXOPHONE")); // SAXOPHONE
                add(new EmojiObj("\uD83C\uDFB8", "", "e041", "<img src=\"e041\"/>", "GUITAR")); // GUITAR
                add(new EmojiObj("\uD83D\uDC7E", "", "e12b", "<img src=\"e12b\"/>", "ALIEN MONSTER")); // ALIEN MONSTER
                add(new EmojiObj("\uD83C\uDFAE", "", "em_1f3ae", "<img src=\"em_1f3ae\"/>", "VIDEO GAME")); // VIDEO GAME
                add(new EmojiObj("\uD83C\uDCCF", "", "em_1f0cf", "<img src=\"em_1f0cf\"/>", "PLAYING CARD BLACK JOKER")); // PLAYING CARD BLACK JOKER
                add(new EmojiObj("\uD83C\uDFB4", "", "em_1f3b4", "<img src=\"em_1f3b4\"/>", "FLOWER PLAYING CARDS")); // FLOWER PLAYING CARDS
                add(new EmojiObj("\uD83C\uDC04", "", "e12d", "<img src=\"e12d\"/>", "MAHJONG TILE RED DRAGON")); // MAHJONG TILE RED DRAGON
                add(new EmojiObj("\uD83C\uDFB2", "", "em_1f3b2", "<img src=\"em_1f3b2\"/>", "GAME DIE")); // GAME DIE
                // Sports entries begin here.
                add(new EmojiObj("\uD83C\uDFAF", "", "e130", "<img src=\"e130\"/>", "DIRECT HIT")); // DIRECT HIT
                add(new EmojiObj("\uD83C\uDFC8", "", "e42b", "<img src=\"e42b\"/>", "AMERICAN FOOTBALL")); // AMERICAN FOOTBALL
                add(new EmojiObj("\uD83C\uDFC0", "", "e42a", "<img src=\"e42a\"/>", "BASKETBALL AND HOOP")); // BASKETBALL AND HOOP
                add(new EmojiObj("\u26BD", "", "e018", "<img src=\"e018\"/>", "SOCCER BALL")); // SOCCER BALL
                add(new EmojiObj("\u26BE", "", "e016", "<img src=\"e016\"/>", "BASEBALL")); // BASEBALL
                add(new EmojiObj("\uD83C\uDFBE", "", "e015", "<img src=\"e015\"/>", "TENNIS RACQUET AND BALL")); // TENNIS RACQUET AND BALL
                add(new EmojiObj("\uD83C\uDFB1", "", "e42c", "<img src=\"e42c\"/>", "BILLIARDS")); // BILLIARDS
                add(new EmojiObj("\uD83C\uDFC9", "", "em_1f3c9", "<img src=\"em_1f3c9\"/>", "RUGBY FOOTBALL")); // RUGBY FOOTBALL
                add(new EmojiObj("\uD83C\uDFB3", "", "em_1f3b3", "<img src=\"em_1f3b3\"/>", "BOWLING")); // BOWLING
                add(new EmojiObj("\u26F3", "", "e014", "<img src=\"e014\"/>", "FLAG IN HOLE")); // FLAG IN HOLE
                add(new EmojiObj("\uD83D\uDEB5", "", "em_1f6b5", "<img src=\"em_1f6b5\"/>", "MOUNTAIN BICYCLIST")); // MOUNTAIN BICYCLIST
                add(new EmojiObj("\uD83D\uDEB4", "", "em_1f6b4", "<img src=\"em_1f6b4\"/>", "BICYCLIST")); // BICYCLIST
                add(new EmojiObj("\uD83C\uDFC1", "", "e132", "<img src=\"e132\"/>", "CHEQUERED FLAG")); // CHEQUERED FLAG
                add(new EmojiObj("\uD83C\uDFC7", "", "em_1f3c7", "<img src=\"em_1f3c7\"/>", "HORSE RACING")); // HORSE RACING
                add(new EmojiObj("\uD83C\uDFC6", "", "e131", "<img src=\"e131\"/>", "TROPHY")); // TROPHY
                add(new EmojiObj("\uD83C\uDFBF", "", "e013", "<img src=\"e013\"/>", "SKI AND SKI BOOT")); // SKI AND SKI BOOT
                add(new EmojiObj("\uD83C\uDFC2", "", "em_1f3c2", "<img src=\"em_1f3c2\"/>", "SNOWBOARDER")); // SNOWBOARDER
                add(new EmojiObj("\uD83C\uDFCA", "", "e42d", "<img src=\"e42d\"/>", "SWIMMER")); // SWIMMER
                add(new EmojiObj("\uD83C\uDFC4", "", "e017", "<img src=\"e017\"/>", "SURFER")); // SURFER
                add(new EmojiObj("\uD83C\uDFA3", "", "em_1f3a3", "<img src=\"em_1f3a3\"/>", "FISHING POLE AND FISH")); // FISHING POLE AND FISH
                // Drink entries begin here. Food and fruit entries come after them, all in this
                // same set.
                add(new EmojiObj("\u2615", "", "e045", "<img src=\"e045\"/>", "HOT BEVERAGE")); // HOT BEVERAGE
                add(new EmojiObj("\uD83C\uDF75", "", "e338", "<img src=\"e338\"/>", "TEACUP WITHOUT HANDLE")); // TEACUP WITHOUT HANDLE
                add(new EmojiObj("\uD83C\uDF76", "", "e30b", "<img src=\"e30b\"/>", "SAKE BOTTLE AND CUP")); // SAKE BOTTLE AND CUP
                add(new EmojiObj("\uD83C\uDF7C", "", "em_1f37c", "<img src=\"em_1f37c\"/>", "BABY BOTTLE")); // BABY BOTTLE
                add(new EmojiObj("\uD83C\uDF7A", "", "e047", "<img src=\"e047\"/>", "BEER MUG")); // BEER MUG
                add(new EmojiObj("\uD83C\uDF7B", "", "e30c", "<img src=\"e30c\"/>", "CLINKING BEER MUGS")); // CLINKING BEER MUGS
                add(new EmojiObj("\uD83C\uDF78", "", "e044", "<img src=\"e044\"/>", "COCKTAIL GLASS")); // COCKTAIL GLASS
                add(new EmojiObj("\uD83C\uDF79", "", "em_1f379", "<img src=\"em_1f379\"/>", "TROPICAL DRINK")); // TROPICAL DRINK
                add(new EmojiObj("\uD83C\uDF77", "", "em_1f377", "<img src=\"em_1f377\"/>", "WINE GLASS")); // WINE GLASS
                add(new EmojiObj("\uD83C\uDF74", "", "e043", "<img src=\"e043\"/>", "FORK AND KNIFE")); // FORK AND KNIFE
                add(new EmojiObj("\uD83C\uDF55", "", "em_1f355", "<img src=\"em_1f355\"/>", "SLICE OF PIZZA")); // SLICE OF PIZZA
                add(new EmojiObj("\uD83C\uDF54", "", "e120", "<img src=\"e120\"/>", "HAMBURGER")); // HAMBURGER
                add(new EmojiObj("\uD83C\uDF5F", "", "e33b", "<img src=\"e33b\"/>", "FRENCH FRIES")); // FRENCH FRIES
                add(new EmojiObj("\uD83C\uDF57", "", "em_1f357", "<img src=\"em_1f357\"/>", "POULTRY LEG")); // POULTRY LEG
                add(new EmojiObj("\uD83C\uDF56", "", "em_1f356", "<img src=\"em_1f356\"/>", "MEAT ON BONE")); // MEAT ON BONE
                add(new EmojiObj("\uD83C\uDF5D", "", "e33f", "<img src=\"e33f\"/>", "SPAGHETTI")); // SPAGHETTI
                add(new EmojiObj("\uD83C\uDF5B", "", "e341", "<img src=\"e341\"/>", "CURRY AND RICE")); // CURRY AND RICE
                add(new EmojiObj("\uD83C\uDF64", "", "em_1f364", "<img src=\"em_1f364\"/>", "FRIED SHRIMP")); // FRIED SHRIMP
                add(new EmojiObj("\uD83C\uDF71", "", "e34c", "<img src=\"e34c\"/>", "BENTO BOX")); // BENTO BOX
                add(new EmojiObj("\uD83C\uDF63", "", "e344", "<img src=\"e344\"/>", "SUSHI")); // SUSHI
                add(new EmojiObj("\uD83C\uDF65", "", "em_1f365", "<img src=\"em_1f365\"/>", "FISH CAKE WITH SWIRL DESIGN")); // FISH CAKE WITH SWIRL DESIGN
                add(new EmojiObj("\uD83C\uDF59", "", "e342", "<img src=\"e342\"/>", "RICE BALL")); // RICE BALL
                add(new EmojiObj("\uD83C\uDF58", "", "e33d", "<img src=\"e33d\"/>", "RICE CRACKER")); // RICE CRACKER
                add(new EmojiObj("\uD83C\uDF5A", "", "e33e", "<img src=\"e33e\"/>", "COOKED RICE")); // COOKED RICE
                add(new EmojiObj("\uD83C\uDF5C", "", "e340", "<img src=\"e340\"/>", "STEAMING BOWL")); // STEAMING BOWL
                add(new EmojiObj("\uD83C\uDF72", "", "e34d", "<img src=\"e34d\"/>", "POT OF FOOD")); // POT OF FOOD
                add(new EmojiObj("\uD83C\uDF62", "", "e343", "<img src=\"e343\"/>", "ODEN")); // ODEN
                add(new EmojiObj("\uD83C\uDF61", "", "e33c", "<img src=\"e33c\"/>", "DANGO")); // DANGO
                add(new EmojiObj("\uD83C\uDF73", "", "e147", "<img src=\"e147\"/>", "COOKING")); // COOKING
                add(new EmojiObj("\uD83C\uDF5E", "", "e339", "<img src=\"e339\"/>", "BREAD")); // BREAD
                add(new EmojiObj("\uD83C\uDF69", "", "em_1f369", "<img src=\"em_1f369\"/>", "DOUGHNUT")); // DOUGHNUT
                add(new EmojiObj("\uD83C\uDF6E", "", "em_1f36e", "<img src=\"em_1f36e\"/>", "CUSTARD")); // CUSTARD
                add(new EmojiObj("\uD83C\uDF66", "", "e33a", "<img src=\"e33a\"/>", "SOFT ICE CREAM")); // SOFT ICE CREAM
                add(new EmojiObj("\uD83C\uDF68", "", "em_1f368", "<img src=\"em_1f368\"/>", "ICE CREAM")); // ICE CREAM
                add(new EmojiObj("\uD83C\uDF67", "", "e43f", "<img src=\"e43f\"/>", "SHAVED ICE")); // SHAVED ICE
                add(new EmojiObj("\uD83C\uDF82", "", "e34b", "<img src=\"e34b\"/>", "BIRTHDAY CAKE")); // BIRTHDAY CAKE
                add(new EmojiObj("\uD83C\uDF70", "", "e046", "<img src=\"e046\"/>", "SHORTCAKE")); // SHORTCAKE
                add(new EmojiObj("\uD83C\uDF6A", "", "em_1f36a", "<img src=\"em_1f36a\"/>", "COOKIE")); // COOKIE
                add(new EmojiObj("\uD83C\uDF6B", "", "em_1f36b", "<img src=\"em_1f36b\"/>", "CHOCOLATE BAR")); // CHOCOLATE BAR
                add(new EmojiObj("\uD83C\uDF6C", "", "em_1f36c", "<img src=\"em_1f36c\"/>", "CANDY")); // CANDY
                add(new EmojiObj("\uD83C\uDF6D", "", "em_1f36d", "<img src=\"em_1f36d\"/>", "LOLLIPOP")); // LOLLIPOP
                add(new EmojiObj("\uD83C\uDF6F", "", "em_1f36f", "<img src=\"em_1f36f\"/>", "HONEY POT")); // HONEY POT
                add(new EmojiObj("\uD83C\uDF4E", "", "e345", "<img src=\"e345\"/>", "RED APPLE")); // RED APPLE
                add(new EmojiObj("\uD83C\uDF4F", "", "em_1f34f", "<img src=\"em_1f34f\"/>", "GREEN APPLE")); // GREEN APPLE
                add(new EmojiObj("\uD83C\uDF4A", "", "e346", "<img src=\"e346\"/>", "TANGERINE")); // TANGERINE
                add(new EmojiObj("\uD83C\uDF4B", "", "em_1f34b", "<img src=\"em_1f34b\"/>", "LEMON")); // LEMON
                add(new EmojiObj("\uD83C\uDF52", "", "em_1f352", "<img src=\"em_1f352\"/>", "CHERRIES")); // CHERRIES
                add(new EmojiObj("\uD83C\uDF47", "", "em_1f347", "<img src=\"em_1f347\"/>", "GRAPES")); // GRAPES
                add(new EmojiObj("\uD83C\uDF49", "", "e348", "<img src=\"e348\"/>", "WATERMELON")); // WATERMELON
                add(new EmojiObj("\uD83C\uDF53", "", "e347", "<img src=\"e347\"/>", "STRAWBERRY")); // STRAWBERRY
                add(new EmojiObj("\uD83C\uDF51", "", "em_1f351", "<img src=\"em_1f351\"/>", "PEACH")); // PEACH
                add(new EmojiObj("\uD83C\uDF48", "", "em_1f348", "<img src=\"em_1f348\"/>", "MELON")); // MELON
                add(new EmojiObj("\uD83C\uDF4C", "", "em_1f34c", "<img src=\"em_1f34c\"/>", "BANANA")); // BANANA
                add(new EmojiObj("\uD83C\uDF50", "", "em_1f350", "<img src=\"em_1f350\"/>", "PEAR")); // PEAR
                add(new EmojiObj("\uD83C\uDF4D", "", "em_1f34d", "<img src=\"em_1f34d\"/>", "PINEAPPLE")); // PINEAPPLE
                add(new EmojiObj("\uD83C\uDF60", "", "em_1f360", "<img src=\"em_1f360\"/>", "ROASTED SWEET POTATO")); // ROASTED SWEET POTATO
                add(new EmojiObj("\uD83C\uDF46", "", "e34a", "<img src=\"e34a\"/>", "AUBERGINE")); // AUBERGINE
                add(new EmojiObj("\uD83C\uDF45", "", "e349", "<img src=\"e349\"/>", "TOMATO")); // TOMATO
                add(new EmojiObj("\uD83C\uDF3D", "", "em_1f33d", "<img src=\"em_1f33d\"/>", "EAR OF MAIZE")); // EAR OF MAIZE
            }
        }));

        // Set 3 uses types.get(3). Its entries come after sets 0 to 2 in the flattened lists.
        _emojiSets.add(new EmojiSet(types.get(3), new ArrayList<EmojiObj>() {
            {
                // Places
                add(new EmojiObj("\uD83C\uDFE0", "", "e036", "<img src=\"e036\"/>", "HOUSE BUILDING")); // HOUSE BUILDING
                add(new EmojiObj("\uD83C\uDFE1", "", "em_1f3e1", "<img src=\"em_1f3e1\"/>", "HOUSE WITH GARDEN")); // HOUSE WITH GARDEN
                add(new EmojiObj("\uD83C\uDFEB", "", "e157", "<img src=\"e157\"/>", "SCHOOL")); // SCHOOL
                add(new EmojiObj("\uD83C\uDFE2", "", "e038", "<img src=\"e038\"/>", "OFFICE BUILDING")); // OFFICE BUILDING
                add(new EmojiObj("\uD83C\uDFE3", "", "e153", "<img src=\"e153\"/>", "JAPANESE POST OFFICE")); // JAPANESE POST OFFICE
                add(new EmojiObj("\uD83C\uDFE5", "", "e155", "<img src=\"e155\"/>", "HOSPITAL")); // HOSPITAL
                add(new EmojiObj("\uD83C\uDFE6", "", "e14d", "<img src=\"e14d\"/>", "BANK")); // BANK
                add(new EmojiObj("\uD83C\uDFEA", "", "e156", "<img src=\"e156\"/>", "CONVENIENCE STORE")); // CONVENIENCE STORE
                add(new EmojiObj("\uD83C\uDFE9", "", "e501", "<img src=\"e501\"/>", "LOVE HOTEL")); // LOVE HOTEL
                add(new EmojiObj("\uD83C\uDFE8", "", "e158", "<img src=\"e158\"/>", "HOTEL")); // HOTEL
                add(new EmojiObj("\uD83D\uDC92", "", "e43d", "<img src=\"e43d\"/>", "WEDDING")); // WEDDING
                add(new EmojiObj("\u26EA", "", "e037", "<img src=\"e037\"/>", "CHURCH")); // CHURCH
                add(new EmojiObj("\uD83C\uDFEC", "", "e504", "<img src=\"e504\"/>", "DEPARTMENT STORE")); // DEPARTMENT STORE
                add(new EmojiObj("\uD83C\uDFE4", "", "em_1f3e4", "<img src=\"em_1f3e4\"/>", "EUROPEAN POST OFFICE")); // EUROPEAN POST OFFICE
                add(new EmojiObj("\uD83C\uDF07", "", "e44a", "<img src=\"e44a\"/>", "SUNSET OVER BUILDINGS")); // SUNSET OVER BUILDINGS
                add(new EmojiObj("\uD83C\uDF06", "", "e146", "<img src=\"e146\"/>", "CITYSCAPE AT DUSK")); // CITYSCAPE AT DUSK
                add(new EmojiObj("\uD83C\uDFEF", "", "e505", "<img src=\"e505\"/>", "JAPANESE CASTLE")); // JAPANESE CASTLE
                add(new EmojiObj("\uD83C\uDFF0", "", "e506", "<img src=\"e506\"/>", "EUROPEAN CASTLE")); // EUROPEAN CASTLE
                add(new EmojiObj("\u26FA", "", "e122", "<img src=\"e122\"/>", "TENT")); // TENT
                add(new EmojiObj("\uD83C\uDFED", "", "e508", "<img src=\"e508\"/>", "FACTORY")); // FACTORY
                add(new EmojiObj("\uD83D\uDDFC", "", "e509", "<img src=\"e509\"/>", "TOKYO TOWER")); // TOKYO TOWER
                add(new EmojiObj("\uD83D\uDDFE", "", "em_1f5fe", "<img src=\"em_1f5fe\"/>", "SILHOUETTE OF JAPAN")); // SILHOUETTE OF JAPAN
                add(new EmojiObj("\uD83D\uDDFB", "", "e03b", "<img src=\"e03b\"/>", "MOUNT FUJI")); // MOUNT FUJI
                add(new EmojiObj("\uD83C\uDF04", "", "e04d", "<img src=\"e04d\"/>", "SUNRISE OVER MOUNTAINS")); // SUNRISE OVER MOUNTAINS
                add(new EmojiObj("\uD83C\uDF05", "", "e449", "<img src=\"e449\"/>", "SUNRISE")); // SUNRISE
                add(new EmojiObj("\uD83C\uDF03", "", "e44b", "<img src=\"e44b\"/>", "NIGHT WITH STARS")); // NIGHT WITH STARS
                add(new EmojiObj("\uD83D\uDDFD", "", "e51d", "<img src=\"e51d\"/>", "STATUE OF LIBERTY")); // STATUE OF LIBERTY
                add(new EmojiObj("\uD83C\uDF09", "", "em_1f309", "<img src=\"em_1f309\"/>", "BRIDGE AT NIGHT")); // BRIDGE AT NIGHT
                add(new EmojiObj("\uD83C\uDFA0", "", "em_1f3a0", "<img src=\"em_1f3a0\"/>", "CAROUSEL HORSE")); // CAROUSEL HORSE
                add(new EmojiObj("\uD83C\uDFA1", "", "e124", "<img src=\"e124\"/>", "FERRIS WHEEL")); // FERRIS WHEEL
                add(new EmojiObj("\u26F2", "", "e121", "<img src=\"e121\"/>", "FOUNTAIN")); // FOUNTAIN
                add(new EmojiObj("\uD83C\uDFA2", "", "e433", "<img src=\"e433\"/>", "ROLLER COASTER")); // ROLLER COASTER
                // Transport entries begin here.
                add(new EmojiObj("\uD83D\uDEA2", "", "e202", "<img src=\"e202\"/>", "SHIP")); // SHIP
                add(new EmojiObj("\u26F5", "", "e01c", "<img src=\"e01c\"/>", "SAILBOAT")); // SAILBOAT
                add(new EmojiObj("\uD83D\uDEA4", "", "e135", "<img src=\"e135\"/>", "SPEEDBOAT")); // SPEEDBOAT
                add(new EmojiObj("\uD83D\uDEA3", "", "em_1f6a3", "<img src=\"em_1f6a3\"/>", "ROWBOAT")); // ROWBOAT
                add(new EmojiObj("\u2693", "", "em_2693", "<img src=\"em_2693\"/>", "ANCHOR")); // ANCHOR
                add(new EmojiObj("\uD83D\uDE80", "", "e10d", "<img src=\"e10d\"/>", "ROCKET")); // ROCKET
                add(new EmojiObj("\u2708", "", "e01d", "<img src=\"e01d\"/>", "AIRPLANE")); // AIRPLANE
                add(new EmojiObj("\uD83D\uDCBA", "", "e11f", "<img src=\"e11f\"/>", "SEAT")); // SEAT
                add(new EmojiObj("\uD83D\uDE81", "", "em_1f681", "<img src=\"em_1f681\"/>", "HELICOPTER")); // HELICOPTER
                add(new EmojiObj("\uD83D\uDE82", "", "em_1f682", "<img src=\"em_1f682\"/>", "STEAM LOCOMOTIVE")); // STEAM LOCOMOTIVE
                add(new EmojiObj("\uD83D\uDE8A", "", "em_1f68a", "<img src=\"em_1f68a\"/>", "TRAM")); // TRAM
                add(new EmojiObj("\uD83D\uDE89", "", "e039", "<img src=\"e039\"/>", "STATION")); // STATION
                add(new EmojiObj("\uD83D\uDE9E", "", "em_1f69e", "<img src=\"em_1f69e\"/>", "MOUNTAIN RAILWAY")); // MOUNTAIN RAILWAY
                add(new EmojiObj("\uD83D\uDE86", "", "em_1f686", "<img src=\"em_1f686\"/>", "TRAIN")); // TRAIN
                add(new EmojiObj("\uD83D\uDE84", "", "e435", "<img src=\"e435\"/>", "HIGH-SPEED TRAIN")); // HIGH-SPEED TRAIN
                add(new EmojiObj("\uD83D\uDE85", "", "e01f", "<img src=\"e01f\"/>", "HIGH-SPEED TRAIN WITH BULLET NOSE")); // HIGH-SPEED TRAIN WITH BULLET NOSE
                add(new EmojiObj("\uD83D\uDE88", "", "em_1f688", "<img src=\"em_1f688\"/>", "LIGHT RAIL")); // LIGHT RAIL
                add(new EmojiObj("\uD83D\uDE87", "", "e434", "<img src=\"e434\"/>", "METRO")); // METRO
                add(new EmojiObj("\uD83D\uDE9D", "", "em_1f69d", "<img src=\"em_1f69d\"/>", "MONORAIL")); // MONORAIL
                add(new EmojiObj("\uD83D\uDE8B", "", "em_1f68b", "<img src=\"em_1f68b\"/>", "TRAM CAR")); // TRAM CAR
                add(new EmojiObj("\uD83D\uDE83", "", "e01e", "<img src=\"e01e\"/>", "RAILWAY CAR")); // RAILWAY CAR
                add(new EmojiObj("\uD83D\uDE8E", "", "em_1f68e", "<img src=\"em_1f68e\"/>", "TROLLEYBUS")); // TROLLEYBUS
                add(new EmojiObj("\uD83D\uDE8C", "", "e159", "<img src=\"e159\"/>", "BUS")); // BUS
                add(new EmojiObj("\uD83D\uDE8D", "", "em_1f68d", "<img src=\"em_1f68d\"/>", "ONCOMING BUS")); // ONCOMING BUS
                add(new EmojiObj("\uD83D\uDE99", "", "e42e", "<img src=\"e42e\"/>", "RECREATIONAL VEHICLE")); // RECREATIONAL VEHICLE
                add(new EmojiObj("\uD83D\uDE98", "", "em_1f698", "<img src=\"em_1f698\"/>", "ONCOMING AUTOMOBILE")); // ONCOMING AUTOMOBILE
                add(new EmojiObj("\uD83D\uDE97", "", "e01b", "<img src=\"e01b\"/>", "AUTOMOBILE")); // AUTOMOBILE
                add(new EmojiObj("\uD83D\uDE95", "", "e15a", "<img src=\"e15a\"/>", "TAXI")); // TAXI
                add(new EmojiObj("\uD83D\uDE96", "", "em_1f696", "<img src=\"em_1f696\"/>", "ONCOMING TAXI")); // ONCOMING TAXI
                add(new EmojiObj("\uD83D\uDE9B", "", "em_1f69b", "<img src=\"em_1f69b\"/>", "ARTICULATED LORRY")); // ARTICULATED LORRY
                add(new EmojiObj("\uD83D\uDE9A", "", "e42f", "<img src=\"e42f\"/>", "DELIVERY TRUCK")); // DELIVERY TRUCK
                add(new EmojiObj("\uD83D\uDEA8", "", "em_1f6a8", "<img src=\"em_1f6a8\"/>", "POLICE CARS REVOLVING LIGHT")); // POLICE CARS REVOLVING LIGHT
                add(new EmojiObj("\uD83D\uDE93", "", "e432", "<img src=\"e432\"/>", "POLICE CAR")); // POLICE CAR
                add(new EmojiObj("\uD83D\uDE94", "", "em_1f694", "<img src=\"em_1f694\"/>", "ONCOMING POLICE CAR")); // ONCOMING POLICE CAR
                add(new EmojiObj("\uD83D\uDE92", "", "e430", "<img src=\"e430\"/>", "FIRE ENGINE")); // FIRE ENGINE
                add(new EmojiObj("\uD83D\uDE91", "", "e431", "<img src=\"e431\"/>", "AMBULANCE")); // AMBULANCE
                add(new EmojiObj("\uD83D\uDE90", "", "em_1f690", "<img src=\"em_1f690\"/>", "MINIBUS")); // MINIBUS
                add(new EmojiObj("\uD83D\uDEB2", "", "e136", "<img src=\"e136\"/>", "BICYCLE")); // BICYCLE
                add(new EmojiObj("\uD83D\uDEA1", "", "em_1f6a1", "<img src=\"em_1f6a1\"/>", "AERIAL TRAMWAY")); // AERIAL TRAMWAY
                add(new EmojiObj("\uD83D\uDE9F", "", "em_1f69f", "<img src=\"em_1f69f\"/>", "SUSPENSION RAILWAY")); // SUSPENSION RAILWAY
                add(new EmojiObj("\uD83D\uDEA0", "", "em_1f6a0", "<img src=\"em_1f6a0\"/>", "MOUNTAIN CABLEWAY")); // MOUNTAIN CABLEWAY
                add(new EmojiObj("\uD83D\uDE9C", "", "em_1f69c", "<img src=\"em_1f69c\"/>", "TRACTOR")); // TRACTOR
                add(new EmojiObj("\uD83D\uDC88", "", "e320", "<img src=\"e320\"/>", "BARBER POLE")); // BARBER POLE
                add(new EmojiObj("\uD83D\uDE8F", "", "e150", "<img src=\"e150\"/>", "BUS STOP")); // BUS STOP
                add(new EmojiObj("\uD83C\uDFAB", "", "e125", "<img src=\"e125\"/>", "TICKET")); // TICKET
                add(new EmojiObj("\uD83D\uDEA6", "", "em_1f6a6", "<img src=\"em_1f6a6\"/>", "VERTICAL TRAFFIC LIGHT")); // VERTICAL TRAFFIC LIGHT
                add(new EmojiObj("\uD83D\uDEA5", "", "e14e", "<img src=\"e14e\"/>", "HORIZONTAL TRAFFIC LIGHT")); // HORIZONTAL TRAFFIC LIGHT
                // Road sign and misc place entries begin here.
                add(new EmojiObj("\u26A0", "", "e252", "<img src=\"e252\"/>", "WARNING SIGN")); // WARNING SIGN
                add(new EmojiObj("\uD83D\uDEA7", "", "e137", "<img src=\"e137\"/>", "CONSTRUCTION SIGN")); // CONSTRUCTION SIGN
                add(new EmojiObj("\uD83D\uDD30", "", "e209", "<img src=\"e209\"/>", "JAPANESE SYMBOL FOR BEGINNER")); // JAPANESE SYMBOL FOR BEGINNER
                add(new EmojiObj("\u26FD", "", "e03a", "<img src=\"e03a\"/>", "FUEL PUMP")); // FUEL PUMP
                add(new EmojiObj("\uD83C\uDFEE", "", "em_1f3ee", "<img src=\"em_1f3ee\"/>", "IZAKAYA LANTERN")); // IZAKAYA LANTERN
                add(new EmojiObj("\uD83C\uDFB0", "", "e133", "<img src=\"e133\"/>", "SLOT MACHINE")); // SLOT MACHINE
                add(new EmojiObj("\u2668", "", "e123", "<img src=\"e123\"/>", "HOT SPRINGS")); // HOT SPRINGS
                add(new EmojiObj("\uD83D\uDDFF", "", "em_1f5ff", "<img src=\"em_1f5ff\"/>", "MOYAI")); // MOYAI
                add(new EmojiObj("\uD83C\uDFAA", "", "em_1f3aa", "<img src=\"em_1f3aa\"/>", "CIRCUS TENT")); // CIRCUS TENT
                add(new EmojiObj("\uD83C\uDFAD", "", "em_1f3ad", "<img src=\"em_1f3ad\"/>", "PERFORMING ARTS")); // PERFORMING ARTS
                add(new EmojiObj("\uD83D\uDCCD", "", "em_1f4cd", "<img src=\"em_1f4cd\"/>", "ROUND PUSHPIN")); // ROUND PUSHPIN
                add(new EmojiObj("\uD83D\uDEA9", "", "em_1f6a9", "<img src=\"em_1f6a9\"/>", "TRIANGULAR FLAG ON POST")); // TRIANGULAR FLAG ON POST
                // Each flag is two regional indicator code points, which makes four Java chars.
                // Code that treats one entry as one char or one code point will not work for
                // these.
                add(new EmojiObj("\uD83C\uDDEF\uD83C\uDDF5", "", "e50b", "<img src=\"e50b\"/>", "REGIONAL INDICATOR SYMBOL LETTERS JP")); // REGIONAL INDICATOR SYMBOL LETTERS JP
                add(new EmojiObj("\uD83C\uDDF0\uD83C\uDDF7", "", "e514", "<img src=\"e514\"/>", "REGIONAL INDICATOR SYMBOL LETTERS KR")); // REGIONAL INDICATOR SYMBOL LETTERS KR
                add(new EmojiObj("\uD83C\uDDE9\uD83C\uDDEA", "", "e50e", "<img src=\"e50e\"/>", "REGIONAL INDICATOR SYMBOL LETTERS DE")); // REGIONAL INDICATOR SYMBOL LETTERS DE
                add(new EmojiObj("\uD83C\uDDE8\uD83C\uDDF3", "", "e513", "<img src=\"e513\"/>", "REGIONAL INDICATOR SYMBOL LETTERS CN")); // REGIONAL INDICATOR SYMBOL LETTERS CN
                add(new EmojiObj("\uD83C\uDDFA\uD83C\uDDF8", "", "e50c", "<img src=\"e50c\"/>", "REGIONAL INDICATOR SYMBOL LETTERS US")); // REGIONAL INDICATOR SYMBOL LETTERS US
                add(new EmojiObj("\uD83C\uDDEB\uD83C\uDDF7", "", "e50d", "<img src=\"e50d\"/>", "REGIONAL INDICATOR SYMBOL LETTERS FR")); // REGIONAL INDICATOR SYMBOL LETTERS FR
                add(new EmojiObj("\uD83C\uDDEA\uD83C\uDDF8", "", "e511", "<img src=\"e511\"/>", "REGIONAL INDICATOR SYMBOL LETTERS ES")); // REGIONAL INDICATOR SYMBOL LETTERS ES
                add(new EmojiObj("\uD83C\uDDEE\uD83C\uDDF9", "", "e50f", "<img src=\"e50f\"/>", "REGIONAL INDICATOR SYMBOL LETTERS IT")); // REGIONAL INDICATOR SYMBOL LETTERS IT
                add(new EmojiObj("\uD83C\uDDF7\uD83C\uDDFA", "", "e512", "<img src=\"e512\"/>", "REGIONAL INDICATOR SYMBOL LETTERS RU")); // REGIONAL INDICATOR SYMBOL LETTERS RU
                add(new EmojiObj("\uD83C\uDDEC\uD83C\uDDE7", "", "e510", "<img src=\"e510\"/>", "REGIONAL INDICATOR SYMBOL LETTERS GB")); // REGIONAL INDICATOR SYMBOL LETTERS GB
            }
        }));

        // Set 4 uses types.get(4). It is the last set, so its entries make up the tail of the
        // flattened lists.
        _emojiSets.add(new EmojiSet(types.get(4), new ArrayList<EmojiObj>() {
            {
                // Symbols
                add(new EmojiObj("1\u20E3", "", "e21c", "<img src=\"e21c\"/>", "KEYCAP 1")); // KEYCAP 1
                add(new EmojiObj("2\u20E3", "", "e21d", "<img src=\"e21d\"/>", "KEYCAP 2")); // KEYCAP 2
                add(new EmojiObj("3\u20E3", "", "e21e", "<img src=\"e21e\"/>", "KEYCAP 3")); // KEYCAP 3
                add(new EmojiObj("4\u20E3", "", "e21f", "<img src=\"e21f\"/>", "KEYCAP 4")); // KEYCAP 4
                add(new EmojiObj("5\u20E3", "", "e220", "<img src=\"e220\"/>", "KEYCAP 5")); // KEYCAP 5
                add(new EmojiObj("6\u20E3", "", "e221", "<img src=\"e221\"/>", "KEYCAP 6")); // KEYCAP 6
                add(new EmojiObj("7\u20E3", "", "e222", "<img src=\"e222\"/>", "KEYCAP 7")); // KEYCAP 7
                add(new EmojiObj("8\u20E3", "", "e223", "<img src=\"e223\"/>", "KEYCAP 8")); // KEYCAP 8
                add(new EmojiObj("9\u20E3", "", "e224", "<img src=\"e224\"/>", "KEYCAP 9")); // KEYCAP 9
                add(new EmojiObj("0\u20E3", "", "e225", "<img src=\"e225\"/>", "KEYCAP 0")); // KEYCAP 0
                add(new EmojiObj("\uD83D\uDD1F", "", "em_1f51f", "<img src=\"em_1f51f\"/>", "KEYCAP TEN")); // KEYCAP TEN
                add(new EmojiObj("\uD83D\uDD22", "", "em_1f522", "<img src=\"em_1f522\"/>", "INPUT SYMBOL FOR NUMBERS")); // INPUT SYMBOL FOR NUMBERS
                // Like the digit keycaps, this is '#' followed by U+20E3.
                add(new EmojiObj("#\u20E3", "", "e210", "<img src=\"e210\"/>", "HASH KEY")); // HASH KEY
                add(new EmojiObj("\uD83D\uDD23", "", "em_1f523", "<img src=\"em_1f523\"/>", "INPUT SYMBOL FOR SYMBOLS")); // INPUT SYMBOL FOR SYMBOLS
                // Arrow entries begin here.
                add(new EmojiObj("\u2B06", "", "e232", "<img src=\"e232\"/>", "UPWARDS BLACK ARROW")); // UPWARDS BLACK ARROW
                add(new EmojiObj("\u2B07", "", "e233", "<img src=\"e233\"/>", "DOWNWARDS BLACK ARROW")); // DOWNWARDS BLACK ARROW
                add(new EmojiObj("\u2B05", "", "e235", "<img src=\"e235\"/>", "LEFTWARDS BLACK ARROW")); // LEFTWARDS BLACK ARROW
                add(new EmojiObj("\u27A1", "", "e234", "<img src=\"e234\"/>", "BLACK RIGHTWARDS ARROW")); // BLACK RIGHTWARDS ARROW
                add(new EmojiObj("\uD83D\uDD20", "", "em_1f520", "<img src=\"em_1f520\"/>", "INPUT SYMBOL FOR LATIN CAPITAL LETTERS")); // INPUT SYMBOL FOR LATIN CAPITAL LETTERS
                add(new EmojiObj("\uD83D\uDD21", "", "em_1f521", "<img src=\"em_1f521\"/>", "INPUT SYMBOL FOR LATIN SMALL LETTERS")); // INPUT SYMBOL FOR LATIN SMALL LETTERS
                add(new EmojiObj("\uD83D\uDD24", "", "em_1f524", "<img src=\"em_1f524\"/>", "INPUT SYMBOL FOR LATIN LETTERS")); // INPUT SYMBOL FOR LATIN LETTERS
                add(new EmojiObj("\u2197", "", "e236", "<img src=\"e236\"/>", "NORTH EAST ARROW")); // NORTH EAST ARROW
                add(new EmojiObj("\u2196", "", "e237", "<img src=\"e237\"/>", "NORTH WEST ARROW")); // NORTH WEST ARROW
                add(new EmojiObj("\u2198", "", "e238", "<img src=\"e238\"/>", "SOUTH EAST ARROW")); // SOUTH EAST ARROW
                add(new EmojiObj("\u2199", "", "e239", "<img src=\"e239\"/>", "SOUTH WEST ARROW")); // SOUTH WEST ARROW
                add(new EmojiObj("\u2194", "", "em_2194", "<img src=\"em_2194\"/>", "LEFT RIGHT ARROW")); // LEFT RIGHT ARROW
                add(new EmojiObj("\u2195", "", "em_2195", "<img src=\"em_2195\"/>", "UP DOWN ARROW")); // UP DOWN ARROW
                add(new EmojiObj("\uD83D\uDD04", "", "em_1f504", "<img src=\"em_1f504\"/>", "ANTICLOCKWISE DOWNWARDS AND UPWARDS OPEN CIRCLE ARROWS")); // ANTICLOCKWISE DOWNWARDS AND UPWARDS OPEN CIRCLE ARROWS
                add(new EmojiObj("\u25C0", "", "e23b", "<img src=\"e23b\"/>", "BLACK LEFT-POINTING TRIANGLE")); // BLACK LEFT-POINTING TRIANGLE
                add(new EmojiObj("\u25B6", "", "e23a", "<img src=\"e23a\"/>", "BLACK RIGHT-POINTING TRIANGLE")); // BLACK RIGHT-POINTING TRIANGLE
                add(new EmojiObj("\uD83D\uDD3C", "", "em_1f53c", "<img src=\"em_1f53c\"/>", "UP-POINTING SMALL RED TRIANGLE")); // UP-POINTING SMALL RED TRIANGLE
                add(new EmojiObj("\uD83D\uDD3D", "", "em_1f53d", "<img src=\"em_1f53d\"/>", "DOWN-POINTING SMALL RED TRIANGLE")); // DOWN-POINTING SMALL RED TRIANGLE
                add(new EmojiObj("\u21A9", "", "em_21a9", "<img src=\"em_21a9\"/>", "LEFTWARDS ARROW WITH HOOK")); // LEFTWARDS ARROW WITH HOOK
                add(new EmojiObj("\u21AA", "", "em_21aa", "<img src=\"em_21aa\"/>", "RIGHTWARDS ARROW WITH HOOK")); // RIGHTWARDS ARROW WITH HOOK
                add(new EmojiObj("\u2139", "", "em_2139", "<img src=\"em_2139\"/>", "INFORMATION SOURCE")); // INFORMATION SOURCE
                add(new EmojiObj("\u23EA", "", "e23d", "<img src=\"e23d\"/>", "BLACK LEFT-POINTING DOUBLE TRIANGLE")); // BLACK LEFT-POINTING DOUBLE TRIANGLE
                add(new EmojiObj("\u23E9", "", "e23c", "<img src=\"e23c\"/>", "BLACK RIGHT-POINTING DOUBLE TRIANGLE")); // BLACK RIGHT-POINTING DOUBLE TRIANGLE
                add(new EmojiObj("\u23EB", "", "em_23eb", "<img src=\"em_23eb\"/>", "BLACK UP-POINTING DOUBLE TRIANGLE")); // BLACK UP-POINTING DOUBLE TRIANGLE
                add(new EmojiObj("\u23EC", "", "em_23ec", "<img src=\"em_23ec\"/>", "BLACK DOWN-POINTING DOUBLE TRIANGLE")); // BLACK DOWN-POINTING DOUBLE TRIANGLE
                add(new EmojiObj("\u2935", "", "em_2935", "<img src=\"em_2935\"/>", "ARROW POINTING RIGHTWARDS THEN CURVING DOWNWARDS")); // ARROW POINTING RIGHTWARDS THEN CURVING DOWNWARDS
                add(new EmojiObj("\u2934", "", "em_2934", "<img src=\"em_2934\"/>", "ARROW POINTING RIGHTWARDS THEN CURVING UPWARDS")); // ARROW POINTING RIGHTWARDS THEN CURVING UPWARDS
                add(new EmojiObj("\uD83C\uDD97", "", "e24d", "<img src=\"e24d\"/>", "SQUARED OK")); // SQUARED OK
                add(new EmojiObj("\uD83D\uDD00", "", "em_1f500", "<img src=\"em_1f500\"/>", "TWISTED RIGHTWARDS ARROWS")); // TWISTED RIGHTWARDS ARROWS
                add(new EmojiObj("\uD83D\uDD01", "", "em_1f501", "<img src=\"em_1f501\"/>", "CLOCKWISE RIGHTWARDS AND LEFTWARDS OPEN CIRCLE ARROWS")); // CLOCKWISE RIGHTWARDS AND LEFTWARDS OPEN CIRCLE ARROWS
                add(new EmojiObj("\uD83D\uDD02", "", "em_1f502", "<img src=\"em_1f502\"/>", "CLOCKWISE RIGHTWARDS AND LEFTWARDS OPEN CIRCLE ARROWS WITH CIRCLED ONE OVERLAY")); // CLOCKWISE RIGHTWARDS AND LEFTWARDS OPEN CIRCLE ARROWS WITH CIRCLED ONE OVERLAY
                add(new EmojiObj("\uD83C\uDD95", "", "e212", "<img src=\"e212\"/>", "SQUARED NEW")); // SQUARED NEW
                add(new EmojiObj("\uD83C\uDD99", "", "e213", "<img src=\"e213\"/>", "SQUARED UP WITH EXCLAMATION MARK")); // SQUARED UP WITH EXCLAMATION MARK
                add(new EmojiObj("\uD83C\uDD92", "", "e214", "<img src=\"e214\"/>", "SQUARED COOL")); // SQUARED COOL
                add(new EmojiObj("\uD83C\uDD93", "", "em_1f193", "<img src=\"em_1f193\"/>", "SQUARED FREE")); // SQUARED FREE
                add(new EmojiObj("\uD83C\uDD96", "", "em_1f196", "<img src=\"em_1f196\"/>", "SQUARED NG")); // SQUARED NG
                add(new EmojiObj("\uD83D\uDCF6", "", "e20b", "<img src=\"e20b\"/>", "ANTENNA WITH BARS")); // ANTENNA WITH BARS
                add(new EmojiObj("\uD83C\uDFA6", "", "e507", "<img src=\"e507\"/>", "CINEMA")); // CINEMA
                // Squared and circled ideograph entries begin here.
                add(new EmojiObj("\uD83C\uDE01", "", "e203", "<img src=\"e203\"/>", "SQUARED KATAKANA KOKO")); // SQUARED KATAKANA KOKO
                add(new EmojiObj("\uD83C\uDE2F", "", "e22c", "<img src=\"e22c\"/>", "SQUARED CJK UNIFIED IDEOGRAPH-6307")); // SQUARED CJK UNIFIED IDEOGRAPH-6307
                add(new EmojiObj("\uD83C\uDE33", "", "e22b", "<img src=\"e22b\"/>", "SQUARED CJK UNIFIED IDEOGRAPH-7A7A")); // SQUARED CJK UNIFIED IDEOGRAPH-7A7A
                add(new EmojiObj("\uD83C\uDE35", "", "e22a", "<img src=\"e22a\"/>", "SQUARED CJK UNIFIED IDEOGRAPH-6E80")); // SQUARED CJK UNIFIED IDEOGRAPH-6E80
                add(new EmojiObj("\uD83C\uDE34", "", "em_1f234", "<img src=\"em_1f234\"/>", "SQUARED CJK UNIFIED IDEOGRAPH-5408")); // SQUARED CJK UNIFIED IDEOGRAPH-5408
                add(new EmojiObj("\uD83C\uDE32", "", "em_1f232", "<img src=\"em_1f232\"/>", "SQUARED CJK UNIFIED IDEOGRAPH-7981")); // SQUARED CJK UNIFIED IDEOGRAPH-7981
                add(new EmojiObj("\uD83C\uDE50", "", "e226", "<img src=\"e226\"/>", "CIRCLED IDEOGRAPH ADVANTAGE")); // CIRCLED IDEOGRAPH ADVANTAGE
                add(new EmojiObj("\uD83C\uDE39", "", "e227", "<img src=\"e227\"/>", "SQUARED CJK UNIFIED IDEOGRAPH-5272")); // SQUARED CJK UNIFIED IDEOGRAPH-5272
                add(new EmojiObj("\uD83C\uDE3A", "", "e22d", "<img src=\"e22d\"/>", "SQUARED CJK UNIFIED IDEOGRAPH-55B6")); // SQUARED CJK UNIFIED IDEOGRAPH-55B6
                add(new EmojiObj("\uD83C\uDE36", "", "e215", "<img src=\"e215\"/>", "SQUARED CJK UNIFIED IDEOGRAPH-6709")); // SQUARED CJK UNIFIED IDEOGRAPH-6709
                add(new EmojiObj("\uD83C\uDE1A", "", "e216", "<img src=\"e216\"/>", "SQUARED CJK UNIFIED IDEOGRAPH-7121")); // SQUARED CJK UNIFIED IDEOGRAPH-7121
                // Sign and facility entries begin here.
                add(new EmojiObj("\uD83D\uDEBB", "", "e151", "<img src=\"e151\"/>", "RESTROOM")); // RESTROOM
                add(new EmojiObj("\uD83D\uDEB9", "", "e138", "<img src=\"e138\"/>", "MENS SYMBOL")); // MENS SYMBOL
                add(new EmojiObj("\uD83D\uDEBA", "", "e139", "<img src=\"e139\"/>", "WOMENS SYMBOL")); // WOMENS SYMBOL
                add(new EmojiObj("\uD83D\uDEBC", "", "e13a", "<img src=\"e13a\"/>", "BABY SYMBOL")); // BABY SYMBOL
                add(new EmojiObj("\uD83D\uDEBE", "", "e309", "<img src=\"e309\"/>", "WATER CLOSET")); // WATER CLOSET
                add(new EmojiObj("\uD83D\uDEB0", "", "em_1f6b0", "<img src=\"em_1f6b0\"/>", "POTABLE WATER SYMBOL")); // POTABLE WATER SYMBOL
                add(new EmojiObj("\uD83D\uDEAE", "", "em_1f6ae", "<img src=\"em_1f6ae\"/>", "PUT LITTER IN ITS PLACE SYMBOL")); // PUT LITTER IN ITS PLACE SYMBOL
                add(new EmojiObj("\uD83C\uDD7F", "", "e14f", "<img src=\"e14f\"/>", "NEGATIVE SQUARED LATIN CAPITAL LETTER P")); // NEGATIVE SQUARED LATIN CAPITAL LETTER P
                add(new EmojiObj("\u267F", "", "e20a", "<img src=\"e20a\"/>", "WHEELCHAIR SYMBOL")); // WHEELCHAIR SYMBOL
                add(new EmojiObj("\uD83D\uDEAD", "", "e208", "<img src=\"e208\"/>", "NO SMOKING SYMBOL")); // NO SMOKING SYMBOL
                add(new EmojiObj("\uD83C\uDE37", "", "e217", "<img src=\"e217\"/>", "SQUARED CJK UNIFIED IDEOGRAPH-6708")); // SQUARED CJK UNIFIED IDEOGRAPH-6708
                add(new EmojiObj("\uD83C\uDE38", "", "e218", "<img src=\"e218\"/>", "SQUARED CJK UNIFIED IDEOGRAPH-7533")); // SQUARED CJK UNIFIED IDEOGRAPH-7533
                add(new EmojiObj("\uD83C\uDE02", "", "e228", "<img src=\"e228\"/>", "SQUARED KATAKANA SA")); // SQUARED KATAKANA SA
                add(new EmojiObj("\u24C2", "", "em_24c2", "<img src=\"em_24c2\"/>", "CIRCLED LATIN CAPITAL LETTER M")); // CIRCLED LATIN CAPITAL LETTER M
                add(new EmojiObj("\uD83D\uDEC2", "", "em_1f6c2", "<img src=\"em_1f6c2\"/>", "PASSPORT CONTROL")); // PASSPORT CONTROL
                add(new EmojiObj("\uD83D\uDEC4", "", "em_1f6c4", "<img src=\"em_1f6c4\"/>", "BAGGAGE CLAIM")); // BAGGAGE CLAIM
                add(new EmojiObj("\uD83D\uDEC5", "", "em_1f6c5", "<img src=\"em_1f6c5\"/>", "LEFT LUGGAGE")); // LEFT LUGGAGE
                add(new EmojiObj("\uD83D\uDEC3", "", "em_1f6c3", "<img src=\"em_1f6c3\"/>", "CUSTOMS")); // CUSTOMS
                add(new EmojiObj("\uD83C\uDE51", "", "em_1f251", "<img src=\"em_1f251\"/>", "CIRCLED IDEOGRAPH ACCEPT")); // CIRCLED IDEOGRAPH ACCEPT
                add(new EmojiObj("\u3299", "", "e315", "<img src=\"e315\"/>", "CIRCLED IDEOGRAPH SECRET")); // CIRCLED IDEOGRAPH SECRET
                add(new EmojiObj("\u3297", "", "e30d", "<img src=\"e30d\"/>", "CIRCLED IDEOGRAPH CONGRATULATION")); // CIRCLED IDEOGRAPH CONGRATULATION
                add(new EmojiObj("\uD83C\uDD91", "", "em_1f191", "<img src=\"em_1f191\"/>", "SQUARED CL")); // SQUARED CL
                add(new EmojiObj("\uD83C\uDD98", "", "em_1f198", "<img src=\"em_1f198\"/>", "SQUARED SOS")); // SQUARED SOS
                add(new EmojiObj("\uD83C\uDD94", "", "e229", "<img src=\"e229\"/>", "SQUARED ID")); // SQUARED ID
                add(new EmojiObj("\uD83D\uDEAB", "", "em_1f6ab", "<img src=\"em_1f6ab\"/>", "NO ENTRY SIGN")); // NO ENTRY SIGN
                add(new EmojiObj("\uD83D\uDD1E", "", "e207", "<img src=\"e207\"/>", "NO ONE UNDER EIGHTEEN SYMBOL")); // NO ONE UNDER EIGHTEEN SYMBOL
                add(new EmojiObj("\uD83D\uDCF5", "", "em_1f4f5", "<img src=\"em_1f4f5\"/>", "NO MOBILE PHONES")); // NO MOBILE PHONES
                add(new EmojiObj("\uD83D\uDEAF", "", "em_1f6af", "<img src=\"em_1f6af\"/>", "DO NOT LITTER SYMBOL")); // DO NOT LITTER SYMBOL
                add(new EmojiObj("\uD83D\uDEB1", "", "em_1f6b1", "<img src=\"em_1f6b1\"/>", "NON-POTABLE WATER SYMBOL")); // NON-POTABLE WATER SYMBOL
                add(new EmojiObj("\uD83D\uDEB3", "", "em_1f6b3", "<img src=\"em_1f6b3\"/>", "NO BICYCLES")); // NO BICYCLES
                add(new EmojiObj("\uD83D\uDEB7", "", "em_1f6b7", "<img src=\"em_1f6b7\"/>", "NO PEDESTRIANS")); // NO PEDESTRIANS
                add(new EmojiObj("\uD83D\uDEB8", "", "em_1f6b8", "<img src=\"em_1f6b8\"/>", "CHILDREN CROSSING")); // CHILDREN CROSSING
                add(new EmojiObj("\u26D4", "", "em_26d4", "<img src=\"em_26d4\"/>", "NO ENTRY")); // NO ENTRY
                add(new EmojiObj("\u2733", "", "e206", "<img src=\"e206\"/>", "EIGHT SPOKED ASTERISK")); // EIGHT SPOKED ASTERISK
                add(new EmojiObj("\u2747", "", "em_2747", "<img src=\"em_2747\"/>", "SPARKLE")); // SPARKLE
                add(new EmojiObj("\u274E", "", "em_274e", "<img src=\"em_274e\"/>", "NEGATIVE SQUARED CROSS MARK")); // NEGATIVE SQUARED CROSS MARK
                add(new EmojiObj("\u2705", "", "em_2705", "<img src=\"em_2705\"/>", "WHITE HEAVY CHECK MARK")); // WHITE HEAVY CHECK MARK
                add(new EmojiObj("\u2734", "", "e205", "<img src=\"e205\"/>", "EIGHT POINTED BLACK STAR")); // EIGHT POINTED BLACK STAR
                add(new EmojiObj("\uD83D\uDC9F", "", "e204", "<img src=\"e204\"/>", "HEART DECORATION")); // HEART DECORATION
                add(new EmojiObj("\uD83C\uDD9A", "", "e12e", "<img src=\"e12e\"/>", "SQUARED VS")); // SQUARED VS
                add(new EmojiObj("\uD83D\uDCF3", "", "e250", "<img src=\"e250\"/>", "VIBRATION MODE")); // VIBRATION MODE
                add(new EmojiObj("\uD83D\uDCF4", "", "e251", "<img src=\"e251\"/>", "MOBILE PHONE OFF")); // MOBILE PHONE OFF
                add(new EmojiObj("\uD83C\uDD70", "", "e532", "<img src=\"e532\"/>", "NEGATIVE SQUARED LATIN CAPITAL LETTER A")); // NEGATIVE SQUARED LATIN CAPITAL LETTER A
                add(new EmojiObj("\uD83C\uDD71", "", "e533", "<img src=\"e533\"/>", "NEGATIVE SQUARED LATIN CAPITAL LETTER B")); // NEGATIVE SQUARED LATIN CAPITAL LETTER B
                add(new EmojiObj("\uD83C\uDD8E", "", "e534", "<img src=\"e534\"/>", "NEGATIVE SQUARED AB")); // NEGATIVE SQUARED AB
                add(new EmojiObj("\uD83C\uDD7E", "", "e535", "<img src=\"e535\"/>", "NEGATIVE SQUARED LATIN CAPITAL LETTER O")); // NEGATIVE SQUARED LATIN CAPITAL LETTER O
                add(new EmojiObj("\uD83D\uDCA0", "", "em_1f4a0", "<img src=\"em_1f4a0\"/>", "DIAMOND SHAPE WITH A DOT INSIDE")); // DIAMOND SHAPE WITH A DOT INSIDE
                add(new EmojiObj("\u27BF", "", "e211", "<img src=\"e211\"/>", "DOUBLE CURLY LOOP")); // DOUBLE CURLY LOOP
                add(new EmojiObj("\u267B", "", "em_267b", "<img src=\"em_267b\"/>", "BLACK UNIVERSAL RECYCLING SYMBOL")); // BLACK UNIVERSAL RECYCLING SYMBOL
                // Zodiac entries begin here. They are single chars in a row, ending with
                // OPHIUCHUS.
                add(new EmojiObj("\u2648", "", "e23f", "<img src=\"e23f\"/>", "ARIES")); // ARIES
                add(new EmojiObj("\u2649", "", "e240", "<img src=\"e240\"/>", "TAURUS")); // TAURUS
                add(new EmojiObj("\u264A", "", "e241", "<img src=\"e241\"/>", "GEMINI")); // GEMINI
                add(new EmojiObj("\u264B", "", "e242", "<img src=\"e242\"/>", "CANCER")); // CANCER
                add(new EmojiObj("\u264C", "", "e243", "<img src=\"e243\"/>", "LEO")); // LEO
                add(new EmojiObj("\u264D", "", "e244", "<img src=\"e244\"/>", "VIRGO")); // VIRGO
                add(new EmojiObj("\u264E", "", "e245", "<img src=\"e245\"/>", "LIBRA")); // LIBRA
                add(new EmojiObj("\u264F", "", "e246", "<img src=\"e246\"/>", "SCORPIUS")); // SCORPIUS
                add(new EmojiObj("\u2650", "", "e247", "<img src=\"e247\"/>", "SAGITTARIUS")); // SAGITTARIUS
                add(new EmojiObj("\u2651", "", "e248", "<img src=\"e248\"/>", "CAPRICORN")); // CAPRICORN
                add(new EmojiObj("\u2652", "", "e249", "<img src=\"e249\"/>", "AQUARIUS")); // AQUARIUS
                add(new EmojiObj("\u2653", "", "e24a", "<img src=\"e24a\"/>", "PISCES")); // PISCES
                add(new EmojiObj("\u26CE", "", "e24b", "<img src=\"e24b\"/>", "OPHIUCHUS")); // OPHIUCHUS
                add(new EmojiObj("\uD83D\uDD2F", "", "e23e", "<img src=\"e23e\"/>", "SIX POINTED STAR WITH MIDDLE DOT")); // SIX POINTED STAR WITH MIDDLE DOT
                add(new EmojiObj("\uD83C\uDFE7", "", "e154", "<img src=\"e154\"/>", "AUTOMATED TELLER MACHINE")); // AUTOMATED TELLER MACHINE
                add(new EmojiObj("\uD83D\uDCB9", "", "e14a", "<img src=\"e14a\"/>", "CHART WITH UPWARDS TREND AND YEN SIGN")); // CHART WITH UPWARDS TREND AND YEN SIGN
                add(new EmojiObj("\uD83D\uDCB2", "", "em_1f4b2", "<img src=\"em_1f4b2\"/>", "HEAVY DOLLAR SIGN")); // HEAVY DOLLAR SIGN
                add(new EmojiObj("\uD83D\uDCB1", "", "e149", "<img src=\"e149\"/>", "CURRENCY EXCHANGE")); // CURRENCY EXCHANGE
                // These entries are plain Latin-1 or BMP chars of length 1. Text that contains
                // such a char matches them, with or without emoji intent.
                add(new EmojiObj("\u00A9", "", "e24e", "<img src=\"e24e\"/>", "COPYRIGHT SIGN")); // COPYRIGHT SIGN
                add(new EmojiObj("\u00AE", "", "e24f", "<img src=\"e24f\"/>", "REGISTERED SIGN")); // REGISTERED SIGN
                add(new EmojiObj("\u2122", "", "e537", "<img src=\"e537\"/>", "TRADE MARK SIGN")); // TRADE MARK SIGN
                add(new EmojiObj("\u274C", "", "e333", "<img src=\"e333\"/>", "CROSS MARK")); // CROSS MARK
                add(new EmojiObj("\u203C", "", "em_203c", "<img src=\"em_203c\"/>", "DOUBLE EXCLAMATION MARK")); // DOUBLE EXCLAMATION MARK
                add(new EmojiObj("\u2049", "", "em_2049", "<img src=\"em_2049\"/>", "EXCLAMATION QUESTION MARK")); // EXCLAMATION QUESTION MARK
                add(new EmojiObj("\u2757", "", "e021", "<img src=\"e021\"/>", "HEAVY EXCLAMATION MARK SYMBOL")); // HEAVY EXCLAMATION MARK SYMBOL
                add(new EmojiObj("\u2753", "", "e020", "<img src=\"e020\"/>", "BLACK QUESTION MARK ORNAMENT")); // BLACK QUESTION MARK ORNAMENT
                add(new EmojiObj("\u2755", "", "e337", "<img src=\"e337\"/>", "WHITE EXCLAMATION MARK ORNAMENT")); // WHITE EXCLAMATION MARK ORNAMENT
                add(new EmojiObj("\u2754", "", "e336", "<img src=\"e336\"/>", "WHITE QUESTION MARK ORNAMENT")); // WHITE QUESTION MARK ORNAMENT
                add(new EmojiObj("\u2B55", "", "e332", "<img src=\"e332\"/>", "HEAVY LARGE CIRCLE")); // HEAVY LARGE CIRCLE
                add(new EmojiObj("\uD83D\uDD1D", "", "e24c", "<img src=\"e24c\"/>", "TOP WITH UPWARDS ARROW ABOVE")); // TOP WITH UPWARDS ARROW ABOVE
                add(new EmojiObj("\uD83D\uDD1A", "", "em_1f51a", "<img src=\"em_1f51a\"/>", "END WITH LEFTWARDS ARROW ABOVE")); // END WITH LEFTWARDS ARROW ABOVE
                add(new EmojiObj("\uD83D\uDD19", "", "em_1f519", "<img src=\"em_1f519\"/>", "BACK WITH LEFTWARDS ARROW ABOVE")); // BACK WITH LEFTWARDS ARROW ABOVE
                add(new EmojiObj("\uD83D\uDD1B", "", "em_1f51b", "<img src=\"em_1f51b\"/>", "ON WITH EXCLAMATION MARK WITH LEFT RIGHT ARROW ABOVE")); // ON WITH EXCLAMATION MARK WITH LEFT RIGHT ARROW ABOVE
                add(new EmojiObj("\uD83D\uDD1C", "", "em_1f51c", "<img src=\"em_1f51c\"/>", "SOON WITH RIGHTWARDS ARROW ABOVE")); // SOON WITH RIGHTWARDS ARROW ABOVE
                add(new EmojiObj("\uD83D\uDD03", "", "em_1f503", "<img src=\"em_1f503\"/>", "CLOCKWISE DOWNWARDS AND UPWARDS OPEN CIRCLE ARROWS")); // CLOCKWISE DOWNWARDS AND UPWARDS OPEN CIRCLE ARROWS
                // Clock faces are not in clock order here: whole hours from twelve to eleven come
                // first, with the half hours from twelve-thirty to five-thirty placed among them.
                // The half hours from six-thirty to eleven-thirty follow at the end. The flattened
                // indexes follow this listed order.
                add(new EmojiObj("\uD83D\uDD5B", "", "e02f", "<img src=\"e02f\"/>", "CLOCK FACE TWELVE OCLOCK")); // CLOCK FACE TWELVE OCLOCK
                add(new EmojiObj("\uD83D\uDD67", "", "em_1f567", "<img src=\"em_1f567\"/>", "CLOCK FACE TWELVE-THIRTY")); // CLOCK FACE TWELVE-THIRTY
                add(new EmojiObj("\uD83D\uDD50", "", "e024", "<img src=\"e024\"/>", "CLOCK FACE ONE OCLOCK")); // CLOCK FACE ONE OCLOCK
                add(new EmojiObj("\uD83D\uDD5C", "", "em_1f55c", "<img src=\"em_1f55c\"/>", "CLOCK FACE ONE-THIRTY")); // CLOCK FACE ONE-THIRTY
                add(new EmojiObj("\uD83D\uDD51", "", "e025", "<img src=\"e025\"/>", "CLOCK FACE TWO OCLOCK")); // CLOCK FACE TWO OCLOCK
                add(new EmojiObj("\uD83D\uDD5D", "", "em_1f55d", "<img src=\"em_1f55d\"/>", "CLOCK FACE TWO-THIRTY")); // CLOCK FACE TWO-THIRTY
                add(new EmojiObj("\uD83D\uDD52", "", "e026", "<img src=\"e026\"/>", "CLOCK FACE THREE OCLOCK")); // CLOCK FACE THREE OCLOCK
                add(new EmojiObj("\uD83D\uDD5E", "", "em_1f55e", "<img src=\"em_1f55e\"/>", "CLOCK FACE THREE-THIRTY")); // CLOCK FACE THREE-THIRTY
                add(new EmojiObj("\uD83D\uDD53", "", "e027", "<img src=\"e027\"/>", "CLOCK FACE FOUR OCLOCK")); // CLOCK FACE FOUR OCLOCK
                add(new EmojiObj("\uD83D\uDD5F", "", "em_1f55f", "<img src=\"em_1f55f\"/>", "CLOCK FACE FOUR-THIRTY")); // CLOCK FACE FOUR-THIRTY
                add(new EmojiObj("\uD83D\uDD54", "", "e028", "<img src=\"e028\"/>", "CLOCK FACE FIVE OCLOCK")); // CLOCK FACE FIVE OCLOCK
                add(new EmojiObj("\uD83D\uDD60", "", "em_1f560", "<img src=\"em_1f560\"/>", "CLOCK FACE FIVE-THIRTY")); // CLOCK FACE FIVE-THIRTY
                add(new EmojiObj("\uD83D\uDD55", "", "e029", "<img src=\"e029\"/>", "CLOCK FACE SIX OCLOCK")); // CLOCK FACE SIX OCLOCK
                add(new EmojiObj("\uD83D\uDD56", "", "e02a", "<img src=\"e02a\"/>", "CLOCK FACE SEVEN OCLOCK")); // CLOCK FACE SEVEN OCLOCK
                add(new EmojiObj("\uD83D\uDD57", "", "e02b", "<img src=\"e02b\"/>", "CLOCK FACE EIGHT OCLOCK")); // CLOCK FACE EIGHT OCLOCK
                add(new EmojiObj("\uD83D\uDD58", "", "e02c", "<img src=\"e02c\"/>", "CLOCK FACE NINE OCLOCK")); // CLOCK FACE NINE OCLOCK
                add(new EmojiObj("\uD83D\uDD59", "", "e02d", "<img src=\"e02d\"/>", "CLOCK FACE TEN OCLOCK")); // CLOCK FACE TEN OCLOCK
                add(new EmojiObj("\uD83D\uDD5A", "", "e02e", "<img src=\"e02e\"/>", "CLOCK FACE ELEVEN OCLOCK")); // CLOCK FACE ELEVEN OCLOCK
                add(new EmojiObj("\uD83D\uDD61", "", "em_1f561", "<img src=\"em_1f561\"/>", "CLOCK FACE SIX-THIRTY")); // CLOCK FACE SIX-THIRTY
                add(new EmojiObj("\uD83D\uDD62", "", "em_1f562", "<img src=\"em_1f562\"/>", "CLOCK FACE SEVEN-THIRTY")); // CLOCK FACE SEVEN-THIRTY
                add(new EmojiObj("\uD83D\uDD63", "", "em_1f563", "<img src=\"em_1f563\"/>", "CLOCK FACE EIGHT-THIRTY")); // CLOCK FACE EIGHT-THIRTY
                add(new EmojiObj("\uD83D\uDD64", "", "em_1f564", "<img src=\"em_1f564\"/>", "CLOCK FACE NINE-THIRTY")); // CLOCK FACE NINE-THIRTY
                add(new EmojiObj("\uD83D\uDD65", "", "em_1f565", "<img src=\"em_1f565\"/>", "CLOCK FACE TEN-THIRTY")); // CLOCK FACE TEN-THIRTY
                add(new EmojiObj("\uD83D\uDD66", "", "em_1f566", "<img src=\"em_1f566\"/>", "CLOCK FACE ELEVEN-THIRTY")); // CLOCK FACE ELEVEN-THIRTY
                add(new EmojiObj("\u2716", "", "em_2716", "<img src=\"em_2716\"/>", "HEAVY MULTIPLICATION X")); // HEAVY MULTIPLICATION X
                add(new EmojiObj("\u2795", "", "em_2795", "<img src=\"em_2795\"/>", "HEAVY PLUS SIGN")); // HEAVY PLUS SIGN
                add(new EmojiObj("\u2796", "", "em_2796", "<img src=\"em_2796\"/>", "HEAVY MINUS SIGN")); // HEAVY MINUS SIGN
                add(new EmojiObj("\u2797", "", "em_2797", "<img src=\"em_2797\"/>", "HEAVY DIVISION SIGN")); // HEAVY DIVISION SIGN
                // Card suit entries begin here.
                add(new EmojiObj("\u2660", "", "e20e", "<img src=\"e20e\"/>", "BLACK SPADE SUIT")); // BLACK SPADE SUIT
                add(new EmojiObj("\u2665", "", "e20c", "<img src=\"e20c\"/>", "BLACK HEART SUIT")); // BLACK HEART SUIT
                add(new EmojiObj("\u2663", "", "e20f", "<img src=\"e20f\"/>", "BLACK CLUB SUIT")); // BLACK CLUB SUIT
                add(new EmojiObj("\u2666", "", "e20d", "<img src=\"e20d\"/>", "BLACK DIAMOND SUIT")); // BLACK DIAMOND SUIT
                add(new EmojiObj("\uD83D\uDCAE", "", "em_1f4ae", "<img src=\"em_1f4ae\"/>", "WHITE FLOWER")); // WHITE FLOWER
                add(new EmojiObj("\uD83D\uDCAF", "", "em_1f4af", "<img src=\"em_1f4af\"/>", "HUNDRED POINTS SYMBOL")); // HUNDRED POINTS SYMBOL
                add(new EmojiObj("\u2714", "", "em_2714", "<img src=\"em_2714\"/>", "HEAVY CHECK MARK")); // HEAVY CHECK MARK
                add(new EmojiObj("\u2611", "", "em_2611", "<img src=\"em_2611\"/>", "BALLOT BOX WITH CHECK")); // BALLOT BOX WITH CHECK
                add(new EmojiObj("\uD83D\uDD18", "", "em_1f518", "<img src=\"em_1f518\"/>", "RADIO BUTTON")); // RADIO BUTTON
                add(new EmojiObj("\uD83D\uDD17", "", "em_1f517", "<img src=\"em_1f517\"/>", "LINK SYMBOL")); // LINK SYMBOL
                add(new EmojiObj("\u27B0", "", "em_27b0", "<img src=\"em_27b0\"/>", "CURLY LOOP")); // CURLY LOOP
                add(new EmojiObj("\u3030", "", "em_3030", "<img src=\"em_3030\"/>", "WAVY DASH")); // WAVY DASH
                add(new EmojiObj("\u303D", "", "e12c", "<img src=\"e12c\"/>", "PART ALTERNATION MARK")); // PART ALTERNATION MARK
                add(new EmojiObj("\uD83D\uDD31", "", "e031", "<img src=\"e031\"/>", "TRIDENT EMBLEM")); // TRIDENT EMBLEM
                // Geometric shape entries begin here and run to the end of the last set.
                add(new EmojiObj("\u25FC", "", "em_25fc", "<img src=\"em_25fc\"/>", "BLACK MEDIUM SQUARE")); // BLACK MEDIUM SQUARE
                add(new EmojiObj("\u25FB", "", "em_25fb", "<img src=\"em_25fb\"/>", "WHITE MEDIUM SQUARE")); // WHITE MEDIUM SQUARE
                add(new EmojiObj("\u25FE", "", "em_25fe", "<img src=\"em_25fe\"/>", "BLACK MEDIUM SMALL SQUARE")); // BLACK MEDIUM SMALL SQUARE
                add(new EmojiObj("\u25FD", "", "em_25fd", "<img src=\"em_25fd\"/>", "WHITE MEDIUM SMALL SQUARE")); // WHITE MEDIUM SMALL SQUARE
                add(new EmojiObj("\u25AA", "", "em_25aa", "<img src=\"em_25aa\"/>", "BLACK SMALL SQUARE")); // BLACK SMALL SQUARE
                add(new EmojiObj("\u25AB", "", "em_25ab", "<img src=\"em_25ab\"/>", "WHITE SMALL SQUARE")); // WHITE SMALL SQUARE
                add(new EmojiObj("\uD83D\uDD3A", "", "em_1f53a", "<img src=\"em_1f53a\"/>", "UP-POINTING RED TRIANGLE")); // UP-POINTING RED TRIANGLE
                add(new EmojiObj("\uD83D\uDD32", "", "e21a", "<img src=\"e21a\"/>", "BLACK SQUARE BUTTON")); // BLACK SQUARE BUTTON
                add(new EmojiObj("\uD83D\uDD33", "", "e21b", "<img src=\"e21b\"/>", "WHITE SQUARE BUTTON")); // WHITE SQUARE BUTTON
                add(new EmojiObj("\u26AB", "", "em_26ab", "<img src=\"em_26ab\"/>", "MEDIUM BLACK CIRCLE")); // MEDIUM BLACK CIRCLE
                add(new EmojiObj("\u26AA", "", "em_26aa", "<img src=\"em_26aa\"/>", "MEDIUM WHITE CIRCLE")); // MEDIUM WHITE CIRCLE
                add(new EmojiObj("\uD83D\uDD34", "", "e219", "<img src=\"e219\"/>", "LARGE RED CIRCLE")); // LARGE RED CIRCLE
                add(new EmojiObj("\uD83D\uDD35", "", "em_1f535", "<img src=\"em_1f535\"/>", "LARGE BLUE CIRCLE")); // LARGE BLUE CIRCLE
                add(new EmojiObj("\uD83D\uDD3B", "", "em_1f53b", "<img src=\"em_1f53b\"/>", "DOWN-POINTING RED TRIANGLE")); // DOWN-POINTING RED TRIANGLE
                add(new EmojiObj("\u2B1C", "", "em_2b1c", "<img src=\"em_2b1c\"/>", "WHITE LARGE SQUARE")); // WHITE LARGE SQUARE
                add(new EmojiObj("\u2B1B", "", "em_2b1b", "<img src=\"em_2b1b\"/>", "BLACK LARGE SQUARE")); // BLACK LARGE SQUARE
                add(new EmojiObj("\uD83D\uDD36", "", "em_1f536", "<img src=\"em_1f536\"/>", "LARGE ORANGE DIAMOND")); // LARGE ORANGE DIAMOND
                add(new EmojiObj("\uD83D\uDD37", "", "em_1f537", "<img src=\"em_1f537\"/>", "LARGE BLUE DIAMOND")); // LARGE BLUE DIAMOND
                add(new EmojiObj("\uD83D\uDD38", "", "em_1f538", "<img src=\"em_1f538\"/>", "SMALL ORANGE DIAMOND")); // SMALL ORANGE DIAMOND
                add(new EmojiObj("\uD83D\uDD39", "", "em_1f539", "<img src=\"em_1f539\"/>", "SMALL BLUE DIAMOND")); // SMALL BLUE DIAMOND
            }
        }));
    }
}
