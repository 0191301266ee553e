/*
 * Holds the distance that subclasses read in navigate to choose a travel mode.
 */
package cn.ralvitor.ecalendar.tools.map;

public abstract class AbstractMapNavigator implements MapNavigator {
    private int distance;

    @Override
    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDistance() {
        return distance;
    }
}
