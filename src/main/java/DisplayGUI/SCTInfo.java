package DisplayGUI;

/**
 * Names and geometry of the 22 SCT views: 0..3 the barrels 3..6, 4..12 the disks 1..9 of the
 * endcap with negative numbers (C), 13..21 the disks 1..9 of the endcap with positive numbers (A).
 */
public interface SCTInfo {
    /**
     * Index k of each array belongs to view k. barrelRows and yOffSetCount cover only views 0..3.
     * For example, barrel 3 has 32 rows and (56 - 32) / 2 = 12 empty rows above it.
     */
    String[] SCTViewNames = {
        "Barrel 3", "Barrel 4", "Barrel 5", "Barrel 6",
        "Endcap C Disk 1", "Endcap C Disk 2", "Endcap C Disk 3", "Endcap C Disk 4", "Endcap C Disk 5",
        "Endcap C Disk 6", "Endcap C Disk 7", "Endcap C Disk 8", "Endcap C Disk 9",
        "Endcap A Disk 1", "Endcap A Disk 2", "Endcap A Disk 3", "Endcap A Disk 4", "Endcap A Disk 5",
        "Endcap A Disk 6", "Endcap A Disk 7", "Endcap A Disk 8", "Endcap A Disk 9"};

    /** 14-digit assembly serial numbers of barrels 3..6 in the production database. */
    String[] SCTSerialNumbers = {"20220380000003", "20220380000004", "20220380000005", "20220380000006"};

    /** Rows of 12 modules in barrels 3..6. */
    int[] barrelRows = {32, 40, 48, 56};

    /** Rows left empty above each barrel, centring it in the 56-row (672 pixel) drawing block. */
    int[] yOffSetCount = {12, 8, 4, 0};
}
