/*
 * Holds a mutable integer x,y pair, which toString prints as "Coordinate: [x,y]".
 */
package snowfall;

public class Coordinate {
    public int x;
    public int y;

    public Coordinate(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "Coordinate: ["+x+","+y+"]";
    }
}
