/*
 * Writes game and player state into MIDP record stores and reads it back. saveGame and loadGame
 * keep a shared record in the store storePrefix + "GameStore", holding five GameFlags booleans,
 * retryCount and the play time of each slot. saveToSlot and loadFromSlot keep one store per slot,
 * storePrefix + "Game" + slot, and each uses record 1 only. Every write and read goes through one
 * byte buffer and a moving offset via writeInt, readInt, writeBoolean and readBoolean, so a loader
 * must read fields in exactly the order, and under the same conditions, that the saver wrote them.
 * Slot 99 uses a smaller layout without position, story data, record lists or skills.
 */
import javax.microedition.rms.RecordStore;

/**
 * One buffer and one offset are shared by every save and load, so these calls must not run at the
 * same time.
 */
public class GameSaveManager {

    GameCanvas game;
    AppConfig screen;
    /**
     * Saves allocate 10000 bytes here, and a save that runs past that throws an index exception,
     * which its catch block prints. Loads replace the buffer with the stored record.
     */
    byte[] saveBuffer;
    /**
     * Next byte to read or write. Each boolean takes 1 byte and each int takes 5.
     */
    int bufferOffset;

    public GameSaveManager(GameCanvas game_, AppConfig screen_) {
        saveBuffer = null;
        bufferOffset = 0;
        game = game_;
        screen = screen_;
    }

    /**
     * Writes the shared record. For example, with two slot labels where one is the marker and one
     * holds a time, the record is 5 + 5 + 1 + 6 = 17 bytes.
     */
    public void saveGame(int slot) {
        try {
            saveBuffer = new byte[10000];
            bufferOffset = 0;
            writeBoolean(GameFlags.flagZero);
            writeBoolean(GameFlags.flagSeven);
            writeBoolean(GameFlags.flagEight);
            writeBoolean(GameFlags.flagNine);
            writeBoolean(GameFlags.flagInt);
            writeInt(GameFlags.retryCount);
            RecordStore recordstore = RecordStore.openRecordStore(AppConfig.storePrefix + "GameStore", true);
            // Adds the whole minutes since lastTimeMillis plus one: 150 seconds gives 150000 /
            // 1000 / 60 = 2, so 3 minutes are added. Resetting lastTimeMillis right after stops
            // the same span from being counted twice.
            game.playMinutes += (System.currentTimeMillis() - game.lastTimeMillis) / 1000L / 60L + 1L;
            game.lastTimeMillis = System.currentTimeMillis();
            // Runs before the label loop, so if it updates slotLabels, the new time goes into this
            // record.
            screen.setSlotTime(slot, game.playMinutes);
            for (int i = 0; i < screen.slotLabels.length; i++) {
                // A label equal to the fixed marker is stored as false. Any other label must have
                // the form hours:minutes, so 2:15 is stored as 135. A label without a colon makes
                // substring throw, and the save is dropped.
                if (screen.slotLabels[i].equals("\u7a7a")) {
                    writeBoolean(false);
                } else {
                    writeBoolean(true);
                    int colon = screen.slotLabels[i].indexOf(":");
                    writeInt(Integer.parseInt(screen.slotLabels[i].substring(0, colon)) * 60 + Integer.parseInt(screen.slotLabels[i].substring(colon + 1)));
                }
            }
            // Record 1 is the only record used: it is added the first time and overwritten after
            // that.
            if (recordstore.getNumRecords() == 0) {
                recordstore.addRecord(saveBuffer, 0, bufferOffset);
            } else {
                recordstore.setRecord(1, saveBuffer, 0, bufferOffset);
            }
            recordstore.closeRecordStore();
            recordstore = null;
        } catch (Exception exception) {
            System.out.println("save game error");
        }
    }

    /**
     * Reads the shared record in the same order saveGame wrote it, and returns with nothing
     * changed when the store has no record. A slot whose flag reads false is skipped, so
     * setSlotTime is not called for it.
     */
    public void loadGame() {
        RecordStore recordstore = null;
        try {
            recordstore = RecordStore.openRecordStore(AppConfig.storePrefix + "GameStore", true);
            if (recordstore.getNumRecords() == 0) {
                return;
            }
            bufferOffset = 0;
            saveBuffer = recordstore.getRecord(1);
            GameFlags.flagZero = readBoolean();
            GameFlags.flagSeven = readBoolean();
            GameFlags.flagEight = readBoolean();
            GameFlags.flagNine = readBoolean();
            GameFlags.flagInt = readBoolean();
            GameFlags.retryCount = readInt();
            for (int i = 0; i < screen.slotLabels.length; i++) {
                if (!readBoolean()) {
                    continue;
                }
                screen.setSlotTime(i, readInt());
            }

            recordstore.closeRecordStore();
            recordstore = null;
        } catch (Exception exception) {
            System.out.println("load game error");
        } finally {
            closeStore(recordstore);
        }
    }

    /**
     * Slot 99 skips saveGame, shows no message and leaves out position, stage, story values,
     * record lists, shop table, skills, hotkeys, quest states and skill points. Every other slot
     * first refreshes the shared record and play time through saveGame.
     */
    public void saveToSlot(int slot) {
        if (slot != 99) {
            saveGame(slot);
        }
        try {
            saveBuffer = new byte[10000];
            bufferOffset = 0;
            RecordStore recordstore = RecordStore.openRecordStore(AppConfig.storePrefix + "Game" + slot, true);
            // From here to the buffs, the write order must match loadFromSlot field for field,
            // including every slot != 99 test. Adding or moving one field shifts every later read.
            writeInt(AppConfig.gameMode);
            if (slot != 99) {
                writeInt(game.player.posX);
                writeInt(game.player.posY);
                writeInt(game.player.getDirection());
                writeInt(GameCanvas.stageIndex);
            }
            // loadFromSlot always rebuilds attributes as an array of 3, so this array must hold
            // exactly 3 values for the rest of the record to line up.
            for (int i = 0; i < game.player.attributes.length; i++) {
                writeInt(game.player.attributes[i]);
            }

            writeBoolean(game.progressFlag);
            writeBoolean(game.storyFlag);
            writeBoolean(game.eventFlag);
            writeInt(GameCanvas.mapIndex);
            writeBoolean(game.questFlag);
            writeInt(game.progressValue);
            writeInt(game.player.level);
            writeInt(game.player.experience);
            writeInt(game.player.health);
            writeInt(game.player.maxHealth);
            writeInt(game.player.mana);
            writeInt(game.player.maxMana);
            writeInt(game.player.attack);
            writeInt(game.player.defense);
            writeInt(Stats.enemiesKilled);
            writeInt(Stats.bossesKilled);
            writeInt(Stats.deaths);
            writeInt(Stats.itemsUsed);
            writeInt(Stats.goldEarned);
            writeInt(Stats.questsDone);
            if (slot != 99) {
                for (int i = 0; i < game.storyValues.length; i++) {
                    writeInt(game.storyValues[i]);
                }

                // Each list is stored as its count followed by the values of each record, so the
                // loader knows how many to read.
                int count = game.pairRecords.size();
                writeInt(count);
                for (int i = 0; i < count; i++) {
                    int record[] = (int[]) game.pairRecords.elementAt(i);
                    writeInt(record[0]);
                    writeInt(record[1]);
                }

                // The length is stored so the loader can allocate a table of the same size. Only
                // the first two columns of each row are kept.
                writeInt(game.markTable.length);
                for (int j1 = 0; j1 < game.markTable.length; j1++) {
                    writeInt(game.markTable[j1][0]);
                    writeInt(game.markTable[j1][1]);
                }

                // No count is stored for the shop table, because save and load both walk its
                // current length. Its size must not change between a save and the matching load.
                for (int k1 = 0; k1 < ShopTable.entries.length; k1++) {
                    writeInt(ShopTable.entries[k1].stock);
                    writeBoolean(ShopTable.entries[k1].unlocked);
                }

                count = game.tripleRecords.size();
                writeInt(count);
                for (int i = 0; i < count; i++) {
                    int record[] = (int[]) game.tripleRecords.elementAt(i);
                    writeInt(record[0]);
                    writeInt(record[1]);
                    writeInt(record[2]);
                }

                count = game.pointRecords.size();
                writeInt(count);
                for (int i = 0; i < count; i++) {
                    int record[] = (int[]) game.pointRecords.elementAt(i);
                    writeInt(record[0]);
                    writeInt(record[1]);
                }

                count = game.quadRecords.size();
                writeInt(count);
                for (int i = 0; i < count; i++) {
                    int record[] = (int[]) game.quadRecords.elementAt(i);
                    writeInt(record[0]);
                    writeInt(record[1]);
                    writeInt(record[2]);
                    writeInt(record[3]);
                }

                count = game.extraPairRecords.size();
                writeInt(count);
                for (int i = 0; i < count; i++) {
                    int record[] = (int[]) game.extraPairRecords.elementAt(i);
                    writeInt(record[0]);
                    writeInt(record[1]);
                }

            }
            writeInt(GameCanvas.gold);
            writeInt(game.player.attributePoints);
            int count = game.mapQuadRecords.size();
            writeInt(count);
            for (int i = 0; i < count; i++) {
                int record[] = (int[]) game.mapQuadRecords.elementAt(i);
                writeInt(record[0]);
                writeInt(record[1]);
                writeInt(record[2]);
                writeInt(record[3]);
            }

            // Each item is written as type, id and level. Type 0 adds quality, and type 6 adds the
            // enhance level and three sockets. A socket's third value is stored only when its
            // first value is nonzero, and its second value is never stored.
            count = game.player.inventory.size();
            writeInt(count);
            for (int i = 0; i < count; i++) {
                Entity item = (Entity) game.player.inventory.elementAt(i);
                writeInt(item.type);
                writeInt(item.id);
                writeInt(item.level);
                if (item.type == 0) {
                    writeInt(item.quality);
                }
                if (item.type == 6) {
                    writeInt(item.enhanceLevel);
                    for (int j = 0; j < 3; j++) {
                        writeInt(item.sockets[j][0]);
                        if (item.sockets[j][0] != 0) {
                            writeInt(item.sockets[j][2]);
                        }
                    }

                }
            }

            // Each equipment slot starts with a presence flag: an empty slot takes one byte, and a
            // filled slot uses the same item layout as the inventory.
            for (int i = 0; i < game.player.equipment.length; i++) {
                Entity item = game.player.equipment[i];
                if (item == null) {
                    writeBoolean(false);
                    continue;
                }
                writeBoolean(true);
                writeInt(item.type);
                writeInt(item.id);
                writeInt(item.level);
                if (item.type == 0) {
                    writeInt(item.quality);
                }
                if (item.type == 6) {
                    writeInt(item.enhanceLevel);
                    for (int j = 0; j < 3; j++) {
                        writeInt(item.sockets[j][0]);
                        if (item.sockets[j][0] != 0) {
                            writeInt(item.sockets[j][2]);
                        }
                    }

                }
            }

            writeInt(game.player.bonusStrength);
            writeInt(game.player.bonusAgility);
            writeInt(game.player.bonusVitality);
            writeInt(game.player.bonusSpirit);
            if (slot != 99) {
                for (int j5 = 0; j5 < game.player.skillLevels.length; j5++) {
                    writeInt(game.player.skillLevels[j5]);
                }

                for (int k5 = 0; k5 < game.player.hotkeys.length; k5++) {
                    writeInt(game.player.hotkeys[k5][0]);
                    writeInt(game.player.hotkeys[k5][1]);
                }

                for (int l5 = 0; l5 < game.player.questStates.length; l5++) {
                    writeInt(game.player.questStates[l5]);
                }

                writeInt(game.player.skillPoints);
            }
            // Each buff slot gets a presence flag, then kind, value and timer.
            for (int i = 0; i < game.player.buffs.length; i++) {
                Effect buff = game.player.buffs[i];
                if (buff == null) {
                    writeBoolean(false);
                    continue;
                }
                writeBoolean(true);
                writeInt(buff.kind);
                writeInt(buff.value);
                writeInt(buff.timer);
            }

            if (slot != 99) {
                game.showMessage("\u4fdd\u5b58\u6210\u529f");
            }
            if (recordstore.getNumRecords() == 0) {
                recordstore.addRecord(saveBuffer, 0, bufferOffset);
            } else {
                recordstore.setRecord(1, saveBuffer, 0, bufferOffset);
            }
            recordstore.closeRecordStore();
            recordstore = null;
        } catch (Exception exception) {
            // The printed offset shows how far the record got before the failure.
            System.out.println("save game error :" + bufferOffset);
        }
    }

    /**
     * Returns false when the slot label ends with the marker, when the store has no record, or
     * when any read fails. Returns true once every field has been read.
     */
    public boolean loadFromSlot(int slot) {
        if (slot != 99) {
            if (screen.slotLabels[slot].endsWith("\u7a7a")) {
                return false;
            }
            // Play time is restored from the label before the store is opened, so 1:40 gives 100
            // minutes. It stays set even if the load then returns false.
            int colon = screen.slotLabels[slot].indexOf(":");
            int hours = Integer.parseInt(screen.slotLabels[slot].substring(0, colon));
            int minutes = Integer.parseInt(screen.slotLabels[slot].substring(colon + 1));
            game.playMinutes = hours * 60 + minutes;
            game.lastTimeMillis = System.currentTimeMillis();
        }
        RecordStore recordstore = null;
        try {
            recordstore = RecordStore.openRecordStore(AppConfig.storePrefix + "Game" + slot, true);
            if (recordstore.getNumRecords() == 0) {
                return false;
            }
            saveBuffer = recordstore.getRecord(1);
            bufferOffset = 0;
            AppConfig.gameMode = readInt();
            if (slot != 99) {
                game.player.posX = readInt();
                game.player.posY = readInt();
                // Restored straight into the field whose value saveToSlot wrote through
                // getDirection().
                game.player.direction = readInt();
                GameCanvas.stageIndex = readInt();
            }
            // A new array of 3 replaces the old one, so the stored record must hold exactly 3
            // attribute values.
            game.player.attributes = new int[3];
            for (int j = 0; j < game.player.attributes.length; j++) {
                game.player.attributes[j] = readInt();
            }
            game.progressFlag = readBoolean();
            game.storyFlag = readBoolean();
            game.eventFlag = readBoolean();
            GameCanvas.mapIndex = readInt();
            game.questFlag = readBoolean();
            game.progressValue = readInt();
            game.player.level = readInt();
            game.player.experience = readInt();
            game.player.health = readInt();
            game.player.maxHealth = readInt();
            game.player.mana = readInt();
            game.player.maxMana = readInt();
            game.player.attack = readInt();
            game.player.defense = readInt();
            Stats.enemiesKilled = readInt();
            Stats.bossesKilled = readInt();
            Stats.deaths = readInt();
            Stats.itemsUsed = readInt();
            Stats.goldEarned = readInt();
            Stats.questsDone = readInt();
            if (slot != 99) {
                for (int k = 0; k < game.storyValues.length; k++) {
                    game.storyValues[k] = readInt();
                }

                // Loaded records are appended to the existing lists, which are not cleared here. A
                // caller that does not empty them first ends up with old and loaded entries
                // together.
                int count = readInt();
                for (int i = 0; i < count; i++) {
                    // Array initialisers are evaluated left to right, so the first read fills
                    // index 0, matching the write order.
                    int record[] = {
                        readInt(), readInt()
                    };
                    game.pairRecords.addElement(record);
                }

                count = readInt();
                // The table is replaced by a new one sized from the stored count, not filled in
                // place.
                game.markTable = new int[count][2];
                for (int k2 = 0; k2 < count; k2++) {
                    game.markTable[k2][0] = readInt();
                    game.markTable[k2][1] = readInt();
                }

                for (int i2 = 0; i2 < ShopTable.entries.length; i2++) {
                    ShopTable.entries[i2].stock = readInt();
                    ShopTable.entries[i2].unlocked = readBoolean();
                }

                count = readInt();
                for (int i = 0; i < count; i++) {
                    int record[] = new int[3];
                    record[0] = readInt();
                    record[1] = readInt();
                    record[2] = readInt();
                    game.tripleRecords.addElement(record);
                }

                count = readInt();
                for (int i = 0; i < count; i++) {
                    int record[] = new int[2];
                    record[0] = readInt();
                    record[1] = readInt();
                    game.pointRecords.addElement(record);
                }

                count = readInt();
                for (int i = 0; i < count; i++) {
                    int record[] = new int[4];
                    record[0] = readInt();
                    record[1] = readInt();
                    record[2] = readInt();
                    record[3] = readInt();
                    game.quadRecords.addElement(record);
                }

                count = readInt();
                for (int i = 0; i < count; i++) {
                    // The array has room for four values but only two are stored, so the last two
                    // stay 0.
                    int record[] = new int[4];
                    record[0] = readInt();
                    record[1] = readInt();
                    game.extraPairRecords.addElement(record);
                }

            }
            GameCanvas.gold = readInt();
            game.player.attributePoints = readInt();
            int count = readInt();
            for (int i = 0; i < count; i++) {
                int record[] = new int[4];
                record[0] = readInt();
                record[1] = readInt();
                record[2] = readInt();
                record[3] = readInt();
                game.mapQuadRecords.addElement(record);
            }

            count = readInt();
            for (int i = 0; i < count; i++) {
                // Java evaluates arguments left to right, so createItem receives type and then id,
                // matching the write order.
                Entity item = EntityTable.createItem(readInt(), readInt());
                item.level = readInt();
                if (item.type == 0) {
                    item.quality = readInt();
                }
                if (item.type == 6) {
                    item.enhanceLevel = readInt();
                    for (int j = 0; j < 3; j++) {
                        item.sockets[j][0] = readInt();
                        if (item.sockets[j][0] != 0) {
                            // The second socket value is not in the record, so every socket with a
                            // nonzero first value is given 11 on load.
                            item.sockets[j][1] = 11;
                            item.sockets[j][2] = readInt();
                        }
                    }

                }
                game.player.inventory.addElement(item);
            }

            for (int i = 0; i < game.player.equipment.length; i++) {
                if (!readBoolean()) {
                    continue;
                }
                Entity item = EntityTable.createItem(readInt(), readInt());
                item.level = readInt();
                if (item.type == 0) {
                    item.quality = readInt();
                }
                if (item.type == 6) {
                    item.enhanceLevel = readInt();
                    for (int j = 0; j < 3; j++) {
                        item.sockets[j][0] = readInt();
                        if (item.sockets[j][0] != 0) {
                            item.sockets[j][1] = 11;
                            item.sockets[j][2] = readInt();
                        }
                    }

                }
                game.player.equipment[i] = item;
            }

            game.player.bonusStrength = readInt();
            game.player.bonusAgility = readInt();
            game.player.bonusVitality = readInt();
            game.player.bonusSpirit = readInt();
            if (slot != 99) {
                for (int l3 = 0; l3 < game.player.skillLevels.length; l3++) {
                    game.player.skillLevels[l3] = readInt();
                }

                for (int i = 0; i < game.player.hotkeys.length; i++) {
                    game.player.hotkeys[i][0] = readInt();
                    game.player.hotkeys[i][1] = readInt();
                }

                for (int i = 0; i < game.player.questStates.length; i++) {
                    game.player.questStates[i] = readInt();
                }

                game.player.skillPoints = readInt();
            }
            for (int k4 = 0; k4 < game.player.buffs.length; k4++) {
                if (!readBoolean()) {
                    continue;
                }
                // Rebuilt as a new Effect from kind, value and a fixed 1, then given its stored
                // timer and added to game.effectLayer.
                game.player.buffs[k4] = new Effect(game, (byte) readInt(), readInt(), 1);
                game.player.buffs[k4].timer = readInt();
                game.effectLayer.addEffect(game.player.buffs[k4]);
            }

            recordstore.closeRecordStore();
            recordstore = null;
        } catch (Exception exception) {
            System.out.println("load game error :" + bufferOffset);
            // Any failure, such as a record shorter than the fields expect, ends the load with
            // false. Fields already read keep their new values.
            return false;
        } finally {
            closeStore(recordstore);
        }
        return true;
    }

    // Closes the store that a load returned early from or failed in. A load that got through
    // has closed it and set it to null already.
    private void closeStore(RecordStore recordstore) {
        try {
            if (recordstore != null) {
                recordstore.closeRecordStore();
            }
        } catch (Exception exception) {
        }
    }

    // A stored int is a sign marker followed by four little-endian bytes of its magnitude;
    // only the low 28 bits of the magnitude are read back.
    private int readInt() {
        // Example: writeInt(-300) stores the marker -1 and then 0x2C, 0x01, 0, 0. readBoolean sees
        // -1 as false, so the 300 read back becomes -300. A magnitude of 2^28 or more loses its
        // top bits, so 268435456 reads back as 0.
        int i = 1;
        if (!readBoolean()) {
            i = -1;
        }
        int j = 0;
        j |= (saveBuffer[3 + bufferOffset] & 0xf) << 8;
        j |= saveBuffer[2 + bufferOffset] & 0xff;
        j <<= 8;
        j |= saveBuffer[1 + bufferOffset] & 0xff;
        j <<= 8;
        j |= saveBuffer[bufferOffset] & 0xff;
        bufferOffset += 4;
        return j * i;
    }

    /**
     * A negative value is stored as a false marker plus its magnitude. Integer.MIN_VALUE stays
     * negative when negated, so its bytes are 0, 0, 0, 0x80, and it reads back as 0.
     */
    private void writeInt(int i) {
        if (i < 0) {
            i *= -1;
            writeBoolean(false);
        } else {
            writeBoolean(true);
        }
        for (int j = bufferOffset; j < bufferOffset + 4; j++) {
            // Byte k, counted from the start of the int's four bytes, holds bits 8k to 8k+7 of the
            // value.
            saveBuffer[j] = (byte) (i >> 8 * (j - bufferOffset) & 0xff);
        }

        bufferOffset += 4;
    }

    /**
     * Writes 1 for true and -1 for false; no other byte values come from here.
     */
    private void writeBoolean(boolean flag) {
        if (flag) {
            saveBuffer[bufferOffset] = 1;
        } else {
            saveBuffer[bufferOffset] = -1;
        }
        bufferOffset++;
    }

    /**
     * Only a stored 1 reads as true. A stored -1, 0 or any other byte reads as false.
     */
    private boolean readBoolean() {
        boolean flag = false;
        if (saveBuffer[bufferOffset] == 1) {
            flag = true;
        }
        bufferOffset++;
        return flag;
    }
}
