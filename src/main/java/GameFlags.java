/**
 * Holds static unlock flags and prompt state, and builds the prompt text whose cost and SMS count
 * depend on a message kind. checkAndSetState opens a prompt for a kind whose flag is not set yet:
 * it records the kind, sets messagePending and switches the canvas state. buildMessage then uses
 * messagePending once, working out costValue, pendingSmsCount and stageCode and putting the text
 * together. setFlag and getFlag map kinds 0 and 7 to 13 onto separate boolean fields and ignore
 * other kinds or read them as false. GameSaveManager stores part of this state.
 */
public class GameFlags {

    static String textTag = null;
    private static int pendingKind = 0;
    static String extraText = null;
    /**
     * Appended as the last piece of every text that buildMessage returns.
     */
    static String suffixText = "";
    /**
     * buildMessage divides costValue by this value, so it must not be zero. The value is also
     * printed in the message.
     */
    static int divisor = 2;

    /**
     * Kind of the prompt that checkAndSetState opened last, or -1 before the first one. While it
     * holds, a repeated call with the same kind changes nothing.
     */
    public static int currentState = -1;

    /**
     * checkAndSetState sets this and buildMessage clears it, so each opened prompt yields one
     * text. At any other time buildMessage returns null.
     */
    public static boolean messagePending = false;

    /**
     * Flags for kinds 0 and 7 to 13, read and written through getFlag, setFlag and
     * checkAndSetState. saveGame stores flagZero, flagSeven, flagEight and flagNine but does not
     * write flagTen to flagThirteen.
     */
    static boolean flagZero = false;

    /**
     * No kind maps to this flag in setFlag or getFlag. Only the save manager stores and restores
     * it.
     */
    static boolean flagInt = false;

    static boolean flagSeven = false;

    static boolean flagEight = false;

    static boolean flagTen = false;

    static boolean flagEleven = false;

    static boolean flagTwelve = false;

    static boolean flagThirteen = false;

    static int sharedIndex = 35;

    static boolean flagNine = false;
    public static int selectedIndex = 0;

    static int saveSlot = 0;

    /**
     * Printed as retryCount + 1 in messages that need more than one SMS, and kept in the shared
     * GameStore record.
     */
    static int retryCount = 0;

    /**
     * Set by buildMessage to costValue / divisor. With divisor 2, a cost of 2 gives 1 and a cost
     * of 4 gives 2.
     */
    static int pendingSmsCount;
    /**
     * buildMessage leaves this unchanged for a kind outside 0 to 13, so such a call reuses the
     * previous cost, which is 0 before any call.
     */
    static int costValue;
    /**
     * Two-digit code that buildMessage picks per kind. An unknown kind keeps the previous code.
     */
    static String stageCode;
    /**
     * Copy of GameCanvas.activeFlag, taken when checkAndSetState opens a prompt.
     */
    static boolean savedFlag = false;

    /**
     * Builds the text only once per opened prompt. The text has the kind's own words, then label
     * if it is not null, then the cost, SMS count and divisor fields, then suffixText.
     */
    public static String buildMessage(int messageKind, String label) {
        if (!messagePending) {
            return null;
        }
        switch (messageKind) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
            costValue = 2;
            break;
        case 8:
            costValue = 4;
            break;
        }
        // Cleared before the text is built, so a second call returns null until checkAndSetState
        // opens another prompt.
        messagePending = false;
        // This is integer division: a cost of 4 with divisor 2 gives 2 SMS, while a cost of 2 with
        // divisor 4 would give 0.
        pendingSmsCount = costValue / divisor;
        StringBuffer message = new StringBuffer();
        switch (messageKind) {
        case 0:
            message.append("M\u1edf x2 ti\u1ec1n v\u00e0 kinh nghi\u1ec7m");
            stageCode = "03";
            break;

        case 1:
            message.append("Nh\u1eadn 5000 v\u00e0ng");
            stageCode = "06";
            break;

        case 2:
            message.append("L\u00ean 3 c\u1ea5p v\u00e0 nh\u1eadn \u0111\u01b0\u1ee3c 2000 v\u00e0ng");
            stageCode = "15";
            break;

        case 3:
            message.append("Mua trang b\u1ecb t\u1ed1i cao #");
            // For character type 0 this lists the last tier name of equip sets 0 and 1, and for
            // any other type the last tier name of sets 2 to 4. Each name is followed by a space.
            if (Settings.characterType == 0) {
                for (int i = 0; i < 2; i++) {
                    message.append(EntityTable.equipSets[i].tiers[EntityTable.equipSets[i].tiers.length - 1].name);
                    message.append(" ");
                }
            } else {
                for (int i = 2; i < 5; i++) {
                    message.append(EntityTable.equipSets[i].tiers[EntityTable.equipSets[i].tiers.length - 1].name);
                    message.append(" ");
                }
            }
            message.append("/ ");
            stageCode = "04";
            break;

        case 4:
            message.append("Thi\u1ebft l\u1eadp l\u1ea1i \u0111i\u1ec3m thu\u1ed9c t\u00ednh v\u00e0 k\u0129 n\u0103ng");
            stageCode = "10";
            break;

        case 5:
            message.append("H\u1ed3i sinh t\u1ea1i ch\u1ed7 v\u00e0 nh\u1eadn 2000 v\u00e0ng");
            stageCode = "02";
            break;

        case 6:
            message.append("Mua \u30105\u0111i\u1ec3m\u3011 v\u00e0 nh\u1eadn 2000 v\u00e0ng");
            stageCode = "03";
            break;

        case 7:
            message.append("Ti\u1ebfp t\u1ee5c c\u00e2u chuy\u1ec7n d\u01b0\u1edbi \u0111\u00e2y");
            stageCode = "01";
            break;

        case 8:
            message.append("Sau khi m\u1edf t\u1ea5t c\u1ea3");
            stageCode = "22";
            break;

        case 9:
            message.append("M\u1edf c\u1ea5p");
            stageCode = "11";
            break;

        case 10:
            message.append("M\u1ea1ng #l\u1ea5y/\u0111\u1eb7t ");
            stageCode = "04";
            break;

        case 11:
            message.append("Quang #l\u1ea5y/\u0111\u1eb7t ");
            stageCode = "04";
            break;

        case 12:
            message.append("\u0110\u1ec3 c\u00f3 #V\u0169 kh\u00ed/Ph\u00f9 h\u1ee3p ");
            stageCode = "04";
            break;

        case 13:
            message.append("Mon #l\u1ea5y/\u0111\u1eb7t ");
            stageCode = "04";
            break;
        }
        if (label != null) {
            message.append(label);
        }
        message.append("Chi ph\u00ed#");
        message.append(costValue);
        message.append("/\u0110ang g\u1eedi#");
        message.append(pendingSmsCount);
        message.append("/SMS,#");
        message.append(divisor);
        message.append("/Ti\u1ec1n^/Game(Chi ph\u00ed),C\u00f3 g\u1eedi\uff1f");
        // With divisor 2 this holds only for kind 8, since 4 / 2 = 2. The retry number shown
        // counts from one.
        if (pendingSmsCount > 1) {
            message.append("OK#");
            message.append(retryCount + 1);
            message.append("/SMS tri\u1ebft kh\u1ea5u");
        }
        message.append(suffixText);
        return message.toString();
    }

    /**
     * Returns true on the first check that matches: one of three class names can be loaded, total
     * memory is exactly 8000000 bytes, or the microedition.platform property equals one of two
     * fixed values. Otherwise it returns false.
     */
    public static boolean isEmulator() {
        try {
            // Class.forName throws when the class is absent, so reaching the return means the
            // class exists.
            Class testClass = Class.forName("emulator.Emulator");
            if (testClass != null) {
                return true;
            }
        } catch (ClassNotFoundException classnotfoundexception) {
        }
        try {
            Class testClass = Class.forName("java.applet.Applet");
            if (testClass != null) {
                return true;
            }
        } catch (ClassNotFoundException classnotfoundexception) {
        }
        try {
            Class testClass = Class.forName("XConnection");
            if (testClass != null) {
                return true;
            }
        } catch (ClassNotFoundException classnotfoundexception) {
        }
        if (Runtime.getRuntime().totalMemory() == 8000000L) {
            return true;
        }
        if (System.getProperty("microedition.platform").equals("SunMicrosystems_wtk") || System.getProperty("microedition.platform").equals("j2me")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Always returns true and checks no condition.
     */
    public static boolean isAvailable() {
        return true;
    }

    /**
     * Returns true when the kind's flag is already set, and then nothing changes. Returns false
     * both when the kind equals currentState and when a new prompt is opened. For example, calling
     * with 8 while flagEight is false sets currentState to 8, sets messagePending, saves
     * activeFlag and changes the canvas state.
     */
    public static boolean checkAndSetState(int state) {
        if (currentState == state) {
            return false;
        }
        boolean flag = false;
        // Kinds outside 0 and 7 to 13 have no flag, so any kind other than currentState always
        // opens a prompt.
        switch (state) {
        case 0: // '\0'
            flag = flagZero;
            break;

        case 7: // '\007'
            flag = flagSeven;
            break;

        case 8: // '\b'
            flag = flagEight;
            break;

        case 9: // '\t'
            flag = flagNine;
            break;

        case 10: // '\n'
            flag = flagTen;
            break;

        case 11: // '\013'
            flag = flagEleven;
            break;

        case 12: // '\f'
            flag = flagTwelve;
            break;

        case 13: // '\r'
            flag = flagThirteen;
            break;
        }
        if (!flag) {
            currentState = state;
            messagePending = true;
            savedFlag = GameCanvas.activeFlag;
            GameCanvas.instance.changeState((byte) -1, 0);
        }
        return flag;
    }

    /**
     * Sets the flag for kinds 0 and 7 to 13 and ignores any other kind. No flag is ever cleared
     * here.
     */
    public static void setFlag(int flag) {
        switch (flag) {
        case 0: // '\0'
            flagZero = true;
            break;

        case 7: // '\007'
            flagSeven = true;
            break;

        case 8: // '\b'
            flagEight = true;
            break;

        case 9: // '\t'
            flagNine = true;
            break;

        case 10: // '\n'
            flagTen = true;
            break;

        case 11: // '\013'
            flagEleven = true;
            break;

        case 12: // '\f'
            flagTwelve = true;
            break;

        case 13: // '\r'
            flagThirteen = true;
            break;
        }
    }

    /**
     * Uses the same mapping as setFlag, and unknown kinds read as false.
     */
    public static boolean getFlag(int flag) {
        boolean flag1 = false;
        switch (flag) {
        case 0: // '\0'
            flag1 = flagZero;
            break;

        case 7: // '\007'
            flag1 = flagSeven;
            break;

        case 8: // '\b'
            flag1 = flagEight;
            break;

        case 9: // '\t'
            flag1 = flagNine;
            break;

        case 10: // '\n'
            flag1 = flagTen;
            break;

        case 11: // '\013'
            flag1 = flagEleven;
            break;

        case 12: // '\f'
            flag1 = flagTwelve;
            break;

        case 13: // '\r'
            flag1 = flagThirteen;
            break;
        }
        return flag1;
    }
}
