import javax.microedition.rms.RecordStore;

/**
 * Serialises game state into a 10000-byte buffer using its own encoding, then stores it as record
 * 1 of a RecordStore. Every write sequence must be mirrored field for field, in the same order, by
 * its reader. Running past the buffer throws, and the catch blocks swallow that error.
 */
public class GameSaveManager {

    GameCanvas game;
    AppConfig screen;
    byte[] saveBuffer;
    int bufferOffset;

    public GameSaveManager(GameCanvas game_, AppConfig screen_) {
        saveBuffer = null;
        bufferOffset = 0;
        game = game_;
        screen = screen_;
    }

    /**
     * Writes the shared store: five flags, retryCount, then for each slot a presence marker and,
     * if present, its minutes. loadGame reads it back in this exact order.
     */
    public void saveGame(int slot) {
        try {
            saveBuffer = null;
            saveBuffer = new byte[10000];
            bufferOffset = 0;
            writeBoolean(GameFlags.flagZero);
            writeBoolean(GameFlags.flagSeven);
            writeBoolean(GameFlags.flagEight);
            writeBoolean(GameFlags.flagNine);
            writeBoolean(GameFlags.flagInt);
            writeInt(GameFlags.retryCount);
            RecordStore recordstore = null;
            recordstore = RecordStore.openRecordStore(String.valueOf(AppConfig.storePrefix).concat("GameStore"), true);
            // Elapsed whole minutes are rounded up by adding 1. For example, 90 seconds since
            // lastTimeMillis adds 1 + 1 = 2 minutes.
            game.playMinutes += (System.currentTimeMillis() - game.lastTimeMillis) / 1000L / 60L + 1L;
            game.lastTimeMillis = System.currentTimeMillis();
            screen.setSlotTime(slot, game.playMinutes);
            for (int j = 0; j < screen.slotLabels.length; j++) {
                // Slots whose label equals this marker are stored as absent, with no minutes
                // written.
                if (screen.slotLabels[j].equals("\u7a7a")) {
                    writeBoolean(false);
                } else {
                    writeBoolean(true);
                    int k = 0;
                    int l = screen.slotLabels[j].indexOf(":", k);
                    // A label "h:mm" is stored as h*60+m, so "2:05" becomes 125. A label without a
                    // colon makes substring throw, and the whole save is abandoned in the catch.
                    writeInt(Integer.parseInt(screen.slotLabels[j].substring(k, l)) * 60 + Integer.parseInt(screen.slotLabels[j].substring(l + 1, screen.slotLabels[j].length())));
                }
            }
            // The first save adds the record, which is id 1 in a new store. Later saves overwrite
            // record 1.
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
     * An empty store leaves every flag and slot time as it is.
     */
    public void loadGame() {
        RecordStore recordstore = null;
        try {
            recordstore = RecordStore.openRecordStore(String.valueOf(AppConfig.storePrefix).concat("GameStore"), true);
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
            // Slots marked absent keep whatever time they had before.
            for (int i = 0; i < screen.slotLabels.length; i++) {
                if (!readBoolean()) {
                    continue;
                }
                int j = readInt();
                screen.setSlotTime(i, j);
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
     * Slot 99 skips the shared save and omits position, stage, story values, the record lists,
     * shop data, skills, hotkeys, quests and skill points. A record written with slot 99 can only
     * be read back by loadFromSlot(99), because the layouts differ.
     */
    public void saveToSlot(int slot) {
        if (slot != 99) {
            saveGame(slot);
        }
        try {
            saveBuffer = null;
            saveBuffer = new byte[10000];
            bufferOffset = 0;
            RecordStore recordstore = null;
            // Each slot uses its own store, named prefix + "Game" + slot.
            recordstore = RecordStore.openRecordStore(new StringBuffer(String.valueOf(AppConfig.storePrefix)).append("Game").append(slot).toString(), true);
            writeInt(AppConfig.gameMode);
            if (slot != 99) {
                writeInt(game.player.posX);
                writeInt(game.player.posY);
                writeInt(game.player.getDirection());
                writeInt(GameCanvas.stageIndex);
            }
            // No count is written here. The loader allocates exactly 3 attributes, so this array
            // must hold 3 entries.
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

                // Each variable-length list is written as a count followed by its entries.
                // Fixed-length arrays are written without a count and rely on the reader's array
                // having the same length.
                int k = game.pairRecords.size();
                writeInt(k);
                for (int i1 = 0; i1 < k; i1++) {
                    int ai[] = (int[]) game.pairRecords.elementAt(i1);
                    writeInt(ai[0]);
                    writeInt(ai[1]);
                }

                writeInt(game.markTable.length);
                for (int j1 = 0; j1 < game.markTable.length; j1++) {
                    writeInt(game.markTable[j1][0]);
                    writeInt(game.markTable[j1][1]);
                }

                for (int k1 = 0; k1 < ShopTable.entries.length; k1++) {
                    writeInt(ShopTable.entries[k1].stock);
                    writeBoolean(ShopTable.entries[k1].unlocked);
                }

                k = game.tripleRecords.size();
                writeInt(k);
                for (int l1 = 0; l1 < k; l1++) {
                    int ai1[] = (int[]) game.tripleRecords.elementAt(l1);
                    writeInt(ai1[0]);
                    writeInt(ai1[1]);
                    writeInt(ai1[2]);
                }

                k = game.pointRecords.size();
                writeInt(k);
                for (int i2 = 0; i2 < k; i2++) {
                    int ai2[] = (int[]) game.pointRecords.elementAt(i2);
                    writeInt(ai2[0]);
                    writeInt(ai2[1]);
                }

                k = game.quadRecords.size();
                writeInt(k);
                for (int j2 = 0; j2 < k; j2++) {
                    int ai3[] = (int[]) game.quadRecords.elementAt(j2);
                    writeInt(ai3[0]);
                    writeInt(ai3[1]);
                    writeInt(ai3[2]);
                    writeInt(ai3[3]);
                }

                k = game.extraPairRecords.size();
                writeInt(k);
                for (int k2 = 0; k2 < k; k2++) {
                    int ai4[] = (int[]) game.extraPairRecords.elementAt(k2);
                    writeInt(ai4[0]);
                    writeInt(ai4[1]);
                }

            }
            writeInt(GameCanvas.gold);
            writeInt(game.player.attributePoints);
            int l = game.mapQuadRecords.size();
            writeInt(l);
            for (int l2 = 0; l2 < l; l2++) {
                int ai5[] = (int[]) game.mapQuadRecords.elementAt(l2);
                writeInt(ai5[0]);
                writeInt(ai5[1]);
                writeInt(ai5[2]);
                writeInt(ai5[3]);
            }

            int i3 = game.player.inventory.size();
            writeInt(i3);
            for (int i3_ = 0; i3_ < i3; i3_++) {
                Entity Entity = (Entity) game.player.inventory.elementAt(i3_);
                writeInt(Entity.type);
                writeInt(Entity.id);
                writeInt(Entity.level);
                // Category 0 items add a quality. Category 6 items add an enhance level and 3
                // sockets, and a socket's value follows only when its id is non-zero.
                if (Entity.type == 0) {
                    writeInt(Entity.quality);
                }
                if (Entity.type == 6) {
                    writeInt(Entity.enhanceLevel);
                    for (int i4 = 0; i4 < 3; i4++) {
                        writeInt(Entity.sockets[i4][0]);
                        if (Entity.sockets[i4][0] != 0) {
                            writeInt(Entity.sockets[i4][2]);
                        }
                    }

                }
            }

            for (int j4 = 0; j4 < game.player.equipment.length; j4++) {
                Entity Entity1 = game.player.equipment[j4];
                // Each equipment position gets a presence marker, so empty positions stay null on
                // load.
                if (Entity1 == null) {
                    writeBoolean(false);
                    continue;
                }
                writeBoolean(true);
                writeInt(Entity1.type);
                writeInt(Entity1.id);
                writeInt(Entity1.level);
                if (Entity1.type == 0) {
                    writeInt(Entity1.quality);
                }
                if (Entity1.type == 6) {
                    writeInt(Entity1.enhanceLevel);
                    for (int i5 = 0; i5 < 3; i5++) {
                        writeInt(Entity1.sockets[i5][0]);
                        if (Entity1.sockets[i5][0] != 0) {
                            writeInt(Entity1.sockets[i5][2]);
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
            for (int i6 = 0; i6 < game.player.buffs.length; i6++) {
                Effect Animation = game.player.buffs[i6];
                // Each buff slot gets a presence marker. Only kind, value and timer are kept.
                if (Animation == null) {
                    writeBoolean(false);
                    continue;
                }
                writeBoolean(true);
                writeInt(Animation.kind);
                writeInt(Animation.value);
                writeInt(Animation.timer);
            }

            // The message is shown before the record is stored, so it appears even if the store
            // write then fails.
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
            // The offset printed shows how far writing got before the failure.
            System.out.println("save game error :".concat(String.valueOf(String.valueOf(bufferOffset))));
        }
    }

    /**
     * Returns false in three cases: the slot label ends with the empty marker, the store is empty,
     * or any read fails. For normal slots, play time is first restored from the "h:mm" label.
     * Entries are appended to the existing lists and inventory, so those should be empty before
     * loading.
     */
    public boolean loadFromSlot(int slot) {
        if (slot != 99) {
            if (screen.slotLabels[slot].endsWith("\u7a7a")) {
                return false;
            }
            int j = 0;
            int k = screen.slotLabels[slot].indexOf(":", j);
            int l = Integer.parseInt(screen.slotLabels[slot].substring(j, k));
            int i1 = Integer.parseInt(screen.slotLabels[slot].substring(k + 1, screen.slotLabels[slot].length()));
            game.playMinutes = l * 60 + i1;
            game.lastTimeMillis = System.currentTimeMillis();
        }
        RecordStore recordstore = null;
        try {
            recordstore = RecordStore.openRecordStore(new StringBuffer(String.valueOf(AppConfig.storePrefix)).append("Game").append(slot).toString(), true);
            if (recordstore.getNumRecords() == 0) {
                return false;
            }
            saveBuffer = recordstore.getRecord(1);
            bufferOffset = 0;
            AppConfig.gameMode = readInt();
            if (slot != 99) {
                game.player.posX = readInt();
                game.player.posY = readInt();
                game.player.direction = readInt();
                GameCanvas.stageIndex = readInt();
            }
            // The array is always replaced with 3 entries, which matches the unprefixed write.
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

                int i1 = readInt();
                for (int j2 = 0; j2 < i1; j2++) {
                    int i3[] = {
                        readInt(), readInt()
                    };
                    game.pairRecords.addElement(i3);
                }

                i1 = readInt();
                // The mark table is reallocated to the stored count, unlike the lists, which are
                // appended to.
                game.markTable = new int[i1][2];
                for (int k2 = 0; k2 < i1; k2++) {
                    game.markTable[k2][0] = readInt();
                    game.markTable[k2][1] = readInt();
                }

                for (int i2 = 0; i2 < ShopTable.entries.length; i2++) {
                    ShopTable.entries[i2].stock = readInt();
                    ShopTable.entries[i2].unlocked = readBoolean();
                }

                i1 = readInt();
                int j3[] = null;
                for (int j1 = 0; j1 < i1; j1++) {
                    j3 = new int[3];
                    j3[0] = readInt();
                    j3[1] = readInt();
                    j3[2] = readInt();
                    game.tripleRecords.addElement(j3);
                }

                i1 = readInt();
                for (int k1 = 0; k1 < i1; k1++) {
                    j3 = new int[2];
                    j3[0] = readInt();
                    j3[1] = readInt();
                    game.pointRecords.addElement(j3);
                }

                i1 = readInt();
                for (int l1 = 0; l1 < i1; l1++) {
                    j3 = new int[4];
                    j3[0] = readInt();
                    j3[1] = readInt();
                    j3[2] = readInt();
                    j3[3] = readInt();
                    game.quadRecords.addElement(j3);
                }

                i1 = readInt();
                for (int i2_ = 0; i2_ < i1; i2_++) {
                    j3 = new int[4];
                    j3[0] = readInt();
                    j3[1] = readInt();
                    game.extraPairRecords.addElement(j3);
                }

            }
            GameCanvas.gold = readInt();
            game.player.attributePoints = readInt();
            int byte1 = readInt();
            int ai[] = null;
            for (int j4 = 0; j4 < byte1; j4++) {
                ai = new int[4];
                ai[0] = readInt();
                ai[1] = readInt();
                ai[2] = readInt();
                ai[3] = readInt();
                game.mapQuadRecords.addElement(ai);
            }

            byte1 = readInt();
            for (int i4 = 0; i4 < byte1; i4++) {
                Entity Entity = null;
                // The two reads run left to right, giving category then item id in the order they
                // were written.
                Entity = EntityTable.createItem(readInt(), readInt());
                Entity.level = readInt();
                if (Entity.type == 0) {
                    Entity.quality = readInt();
                }
                if (Entity.type == 6) {
                    Entity.enhanceLevel = readInt();
                    for (int k2_ = 0; k2_ < 3; k2_++) {
                        Entity.sockets[k2_][0] = readInt();
                        if (Entity.sockets[k2_][0] != 0) {
                            // Socket field 1 is not stored and is always set to 11 on load.
                            Entity.sockets[k2_][1] = 11;
                            Entity.sockets[k2_][2] = readInt();
                        }
                    }

                }
                game.player.inventory.addElement(Entity);
            }

            for (int k3 = 0; k3 < game.player.equipment.length; k3++) {
                if (!readBoolean()) {
                    continue;
                }
                Entity Entity1 = null;
                Entity1 = EntityTable.createItem(readInt(), readInt());
                Entity1.level = readInt();
                if (Entity1.type == 0) {
                    Entity1.quality = readInt();
                }
                if (Entity1.type == 6) {
                    Entity1.enhanceLevel = readInt();
                    for (int l2 = 0; l2 < 3; l2++) {
                        Entity1.sockets[l2][0] = readInt();
                        if (Entity1.sockets[l2][0] != 0) {
                            Entity1.sockets[l2][1] = 11;
                            Entity1.sockets[l2][2] = readInt();
                        }
                    }

                }
                game.player.equipment[k3] = Entity1;
            }

            game.player.bonusStrength = readInt();
            game.player.bonusAgility = readInt();
            game.player.bonusVitality = readInt();
            game.player.bonusSpirit = readInt();
            if (slot != 99) {
                for (int l3 = 0; l3 < game.player.skillLevels.length; l3++) {
                    game.player.skillLevels[l3] = readInt();
                }

                for (int i4_ = 0; i4_ < game.player.hotkeys.length; i4_++) {
                    game.player.hotkeys[i4_][0] = readInt();
                    game.player.hotkeys[i4_][1] = readInt();
                }

                for (int j4_ = 0; j4_ < game.player.questStates.length; j4_++) {
                    game.player.questStates[j4_] = readInt();
                }

                game.player.skillPoints = readInt();
            }
            for (int k4 = 0; k4 < game.player.buffs.length; k4++) {
                if (!readBoolean()) {
                    continue;
                }
                // The kind is narrowed to byte, then the buff is re-registered with the effect
                // layer so it keeps running.
                game.player.buffs[k4] = new Effect(game, (byte) readInt(), readInt(), 1);
                game.player.buffs[k4].timer = readInt();
                game.effectLayer.addEffect(game.player.buffs[k4]);
            }

            recordstore.closeRecordStore();
            recordstore = null;
        } catch (Exception exception) {
            System.out.println("load game error :".concat(String.valueOf(String.valueOf(bufferOffset))));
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
        j |= saveBuffer[0 + bufferOffset] & 0xff;
        bufferOffset += 4;
        return j * i;
    }

    /**
     * A sign marker comes first, then the magnitude as four little-endian bytes. For example, -300
     * is written as marker -1, then 0x2C, 0x01, 0, 0.
     */
    private void writeInt(int i) {
        if (i < 0) {
            i *= -1;
            writeBoolean(false);
        } else {
            writeBoolean(true);
        }
        for (int j = bufferOffset; j < bufferOffset + 4; j++) {
            saveBuffer[j] = (byte) (i >> 8 * (j - bufferOffset) & 0xff);
        }

        bufferOffset += 4;
    }

    /**
     * True is stored as 1 and false as -1.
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
     * Any byte other than 1, including unwritten zero bytes, reads as false.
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
