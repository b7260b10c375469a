/*
 * Produces random ints, floats and offset arrays, mixing the shared Random field, Math.random and,
 * in randomIntBetween, a fresh Random.
 */
package snowfall;

import java.util.Random;

public class RandomGenerator {

  public final Random random = new Random();

  public int[] randomOffsets(int screenWidth, int width) {
    final int[] values = { 0, 0, 0, 0 };

    int startValue = randomIntUpTo(width);
    // The step of 4 over a 4-slot array means the body runs once, filling slots 0 and 2 with the
    // same start value.
    for (int i = 0; i < 4; i += 4) {
      values[i + 0] = startValue;
      values[i + 1] = (int) (Math.random() * screenWidth / 4.0);

      values[i + 2] = startValue;
      values[i + 3] = (int) (Math.random() * screenWidth / 2.0);
    }

    return values;
  }
  public float randomFloatBetween(float min, float max) {
    float delta = Math.abs(max - min);
    float start = Math.min(min, max);

    return start + nextFloatUpTo(delta);
  }
  public int randomIntBetween(int min, int max) {
    Random random = new Random();
    int number = random.nextInt();
    // Masking with Integer.MAX_VALUE clears the sign bit, so the remainder is never negative. For
    // min=2 and max=5 the modulus is 4, giving results from 2 to 5.
    return min + (number & Integer.MAX_VALUE) % (max-min+1);
  }

  public float nextFloatUpTo(float ceiling) {
    return random.nextFloat() * ceiling;
  }

  public int nextIntBelow(int max) {
    return random.nextInt(max);
  }

  public int randomIntUpTo(int ceiling) {
    return (int) (Math.random() * ceiling);
  }
}
