package com.valvidex.notificationapps.utils;

import com.valvidex.notificationapps.model.General;

import java.util.Comparator;

public class PositionComparator implements Comparator<General> {

    /**
     * Compares two generals by position
     * @param o1
     * @param o2
     * @return int
     */
    @Override
    public int compare(General o1, General o2) {
        // Boxing gives an ascending compare without the overflow risk of subtracting the two
        // positions.
        Integer one = o1.position;
        Integer two = o2.position;
        return one.compareTo(two);
    }
}
