/*
 * Holds a particle's position and speed, replacing a zero speed with 1 so the particle keeps
 * moving.
 */
package snowfall;

public class SnowParticle {
    public Coordinate position;
    public int speed;
    public SnowParticle(int x, int y,int speed) {
        this.position = new Coordinate(x, y);
        System.out.println("Speed:"+speed);
        this.speed = speed;
        if(speed==0){
            this.speed =1;
        }
    }

}
