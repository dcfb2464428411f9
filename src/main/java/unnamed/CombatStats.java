/*
 * Holds one set of combat figures in public fields and turns the non-zero ones into a two-column
 * table of label and value strings for display. layoutStats computes a header height, sizes the
 * table to fit the remaining space, fills the cells and records the total height. The table lives
 * in static fields, so only one instance's layout is held at a time. Calling layoutStats again on
 * that same instance does nothing, while clearCache or a call on another instance forces a
 * rebuild.
 */
package unnamed;

public final class CombatStats {

   public short baseAttack;
   public byte level;
   public int count;
   /**
    * Starts true for each new instance, unlike the other flags.
    */
   public boolean visible = true;
   public byte rank;
   public String label;
   public String title;
   public short maxHp;
   public byte armorBonus;
   public byte weaponBonus;
   public byte shieldBonus;
   public byte helmBonus;
   public byte bootsBonus;
   public byte ringBonus;
   public short bonusSpeed;
   public short bonusDefense;
   public short bonusStrength;
   public short bonusAgility;
   public short bonusWill;
   public short bonusAttackSpeed;
   public int exp;
   public boolean locked;
   public boolean dirty;
   public byte gemA;
   public byte gemB;
   public byte gemC;
   public byte requiredLevel;
   public short taughtSkill;
   public byte requiredClass;
   public byte ownerUnit;
   public boolean flagA;
   public boolean flagB;
   public boolean flagC;
   public boolean flagD;
   public byte modeCode;
   public boolean enabled;
   public short[] slotsA;
   public short[] slotsB;
   public short[] slotsC;
   public short[] slotsD;
   public short[] slotsE;
   public short baseAgility;
   public short baseDefense;
   public short statusA;
   public short statusB;
   public byte stateCode;
   public short statusC;
   public short[] valuesA;
   public short[] valuesB;
   public short[] valuesC;
   public short[] valuesD;
   public short attackPower;
   public short defensePower;
   public short speedValue;
   /**
    * Stored as hundredths; layoutStats divides by 100, so 1250 shows as 12%.
    */
   public short attackRate;
   public short dodgeRate;
   public short critValue;
   public short willValue;
   public short resistValue;
   public byte typeA;
   public byte countA;
   public short minDamage;
   public short maxDamage;
   public byte countB;
   public short hitValue;
   public short elementA;
   public short elementB;
   public short elementC;
   public byte codeA;
   public byte codeB;
   public byte codeC;
   public byte codeD;
   public byte codeE;
   public byte codeF;
   public byte codeG;
   public short boostA;
   public short boostB;
   public short boostC;
   public short boostD;
   public short boostE;
   public boolean openA;
   public boolean openB;
   public boolean openC;
   public boolean openD;
   public boolean openE;
   public short[] listA;
   public short[] listB;
   public short[] listC;
   public short[] listD;
   public String nameA;
   public String nameB;
   public byte flagCodeA;
   public byte flagCodeB;
   public byte flagCodeC;
   public byte flagCodeD;
   public byte flagCodeE;
   public byte flagCodeF;
   public byte flagCodeG;
   public byte flagCodeH;
   public short bonusTotal;
   public byte tierA;
   public byte tierB;
   public byte tierC;
   public byte tierD;
   public byte tierE;

   /**
    * These statics are shared by all instances and describe only the layout of cachedInstance.
    */
   public static int lineCount;
   public static String[][] lineLabels;
   public static String[][] lineValues;
   public static int[][] lineIds;
   public static int totalHeight = 0;
   public static CombatStats cachedInstance;
   public static int cacheState = 0;

   /**
    * Setting cachedInstance to null makes the next layoutStats call rebuild even for the instance
    * laid out last; the -1 values mark the counts as not computed.
    */
   public static void clearCache() {
      GameUtil.clearArray(lineLabels);
      GameUtil.clearArray(lineValues);
      lineIds = null;
      totalHeight = -1;
      cacheState = -1;
      lineCount = -1;
      cachedInstance = null;
   }

   public final void layoutStats(int x, int y) {
      if(cachedInstance != this) {
         cacheState = 92;
         cachedInstance = this;
         int headerHeight = UiScreen.rowSpacing;
         if(this.title.length() > 0) {
            headerHeight += UiScreen.rowSpacing;
         }

         // One fixed 14-unit line is always added, while the title line, the ownerUnit line and
         // the countA/countB line are added only when their condition holds.
         headerHeight += 14;
         if(this.ownerUnit != 0) {
            headerHeight += 14;
         }

         if(this.countA > 0 && this.countB > 0) {
            headerHeight += 14;
         }

         // Rows that fit in the 155-unit area, rounded down: a header of 42 leaves 113, which
         // gives 8 rows.
         lineCount = (155 - headerHeight) / 14;
         int rows = lineCount;
         lineLabels = new String[rows][];
         lineValues = new String[rows][];
         lineIds = new int[rows][];
         String[] statNames = new String[]{"\u4f53\u529b", "\u771f\u6c14", "\u653b\u51fb", "\u9632\u5fa1", "\u6012\u6c14", "\u8eb2\u95ea", "\u4f1a\u5fc3", "\u901f\u5ea6", "\u6297\u6027"};
         // Each entry is {id, first value, second value}. A fourth element marks the damage range.
         // For the paired stats, a middle value of 1 means the second value is shown with a
         // percent sign.
         int[][] statValues = new int[][]{{2, this.tierB, this.attackPower}, {2, this.tierC, this.defensePower}, {2, this.minDamage, this.maxDamage, -1}, {2, this.tierE, this.willValue}, {2, 0, this.hitValue}, {2, 1, this.attackRate / 100}, {2, 1, this.dodgeRate / 100}, {2, 0, this.speedValue}, {2, 0, this.resistValue}};
         int column = 0;
         int row = 0;

         // The first four stats take a row each; the rest are paired two to a row.
         for(int i = 0; i < statNames.length; ++i) {
            if(i < 4) {
               // A single-row stat is skipped only when both of its values are zero.
               if(statValues[i][1] == 0 && statValues[i][2] == 0) {
                  continue;
               }

               lineIds[row] = new int[]{statValues[i][0]};
               lineLabels[row] = new String[]{statNames[i]};
               String valueText = null;
               int[] entry = statValues[i];
               if(entry.length >= 4) {
                  if(entry[1] != 0 || entry[2] != 0) {
                     valueText = new StringBuffer().append(entry[1]).append(" - ").append(entry[2]).toString();
                  }
               } else if(entry[1] > 0 && entry[2] > 0) {
                  valueText = new StringBuffer().append(entry[1]).append("% + ").append(entry[2]).toString();
               } else if(entry[1] > 0) {
                  valueText = new StringBuffer().append(entry[1]).append("%").toString();
               } else if(entry[2] > 0) {
                  valueText = new StringBuffer().append("").append(entry[2]).toString();
               }

               lineValues[row] = new String[]{valueText};
               ++row;
            } else {
               // Paired stats are skipped when their shown value is zero, so later stats move left
               // to fill the gap.
               if(statValues[i][2] == 0) {
                  continue;
               }

               // A row is allocated when its first cell is written, so its second cell stays null
               // if no further stat is shown.
               if(lineIds[row] == null) {
                  lineIds[row] = new int[2];
                  lineLabels[row] = new String[2];
                  lineValues[row] = new String[2];
               }

               lineIds[row][column] = statValues[i][0];
               lineLabels[row][column] = statNames[i];
               if(statValues[i][1] == 1) {
                  lineValues[row][column] = new StringBuffer().append("").append(statValues[i][2]).append("%").toString();
               } else {
                  lineValues[row][column] = new StringBuffer().append("").append(statValues[i][2]).toString();
               }

               if(column == 1) {
                  ++row;
                  column = 0;
               } else {
                  ++column;
               }
            }

            // Stops once the table is full, so stats that do not fit are dropped.
            if(row >= rows) {
               break;
            }
         }

         // Replaces the size estimate with the number of rows filled, a half-filled last one included.
         lineCount = row + column;
         // Height grows per filled cell, not per row. Four single rows plus three paired stats
         // give lineCount 6 and 7 cells, so the height is the header plus 98.
         int filledCells = 0;

         for(int rowIndex = 0; rowIndex < lineCount; ++rowIndex) {
            String[] rowLabels = lineLabels[rowIndex];
            for(int cell = 0; cell < rowLabels.length; ++cell) {
               if(rowLabels[cell] != null) {
                  ++filledCells;
               }
            }
         }

         totalHeight = headerHeight + filledCells * 14;
      }

   }

   @Override
   public final String toString() {
      // Returns the label, so an instance prints as its label, or as "null" when none is set.
      return label;
   }
}
