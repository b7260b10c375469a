/*
 * Animates one falling snowflake drawn as a scaled bitmap. create picks a random start point,
 * angle, size and speed, and stores the context and the size and speed ranges in static fields
 * shared by all flakes. The constructor needs that context to load the bitmap, so create must run
 * before any direct construction. Each draw moves the flake one step, nudges its angle, and sends
 * it back above the top edge once it leaves the area.
 */
package snowfall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.config.MyApplication;
import com.selmevia.www.R;

import util.AppUtils;
import app.util.DisplayUtils;

public class Snowflake {
  public static final float HALF_PI = (float) (Math.PI / 2);
  public static final float ANGLE_STEP = 0.1f;
  public static final float SWAY_STEP = 0.05f;
  public static final float MAX_DRIFT = 25.0f;
  public static final float SPAWN_RANGE = 10000.0f;
  public static Context appContext;
  public static float minSize = 2.0f;
  public static float maxSize = 4.0f;
  public static float minSpeed = 2.0f;
  public static float maxSpeed = 12.0f;
  public final RandomGenerator generator;
  public final Point position;
  public final float speed;
  public final float size;
  public final Paint paint;
  public float angle;
  public Bitmap bitmap;

  public Snowflake(RandomGenerator generator, Point position, float angle, float speed, float size,
      Paint paint) {
    this.generator = generator;
    this.position = position;
    this.speed = speed;
    this.size = size;
    this.paint = paint;
    this.angle = angle;
    this.bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.tianqi_snow);
    // The size is truncated to int for both dimensions, so a flake of size 3.7 asks for a 3 by 3
    // bitmap.
    this.bitmap = AppUtils.scaleBitmap(bitmap, (int) size, (int) size);
  }

  public static Snowflake create(int width, int height, Paint paint, int size, int maxWidth,
      int speed) {
    RandomGenerator generator = new RandomGenerator();
    int x = generator.nextIntBelow(width);
    int y = generator.nextIntBelow(height);
    Point position = new Point(x, y);
    appContext = MyApplication.getInstance().getBaseContext();
    minSize = DisplayUtils.dpToPx(appContext, size);
    maxSize = DisplayUtils.dpToPx(appContext, maxWidth);
    minSpeed = DisplayUtils.dpToPx(appContext, 3.0f);
    maxSpeed = DisplayUtils.dpToPx(appContext, speed);
    float ran = generator.nextFloatUpTo(MAX_DRIFT);
    float ranPer = ran / MAX_DRIFT;
    // The angle falls in [π/2 − 0.05, π/2 + 0.05). With ran = 12.5, ranPer is 0.5 and the angle is
    // exactly π/2, which points straight down because canvas y grows downward.
    float randonValue = HALF_PI + ANGLE_STEP * ranPer - SWAY_STEP;
    float _size = generator.randomFloatBetween(minSize, maxSize);
    float _speed = generator.randomFloatBetween(minSpeed, maxSpeed);
    return new Snowflake(generator, position, randonValue, _speed, _size, paint);
  }

  public void draw(Canvas canvas) {
    move(canvas.getWidth(), canvas.getHeight());
    paint.setColor(Color.rgb(255, 255, 255));
    if (bitmap != null)
      canvas.drawBitmap(bitmap, position.x, position.y, paint);
  }

  public final boolean isOnScreen(int width, int height) {
    int cx = position.x;
    int cy = position.y;

    if ((cx > size - 5) && (cx + size) <= width && cy >= -size - 1 && cy - size < height)
      return true;
    return false;
  }

  public final void move(int width, int height) {
    // Each step moves the flake by speed·cos(angle) in x and speed·sin(angle) in y, truncated to
    // int. The angle then drifts by at most 25/10000 = 0.0025 radians.
    double ca = position.x, cb = speed * Math.cos(angle);
    double da = position.y, db = speed * Math.sin(angle);

    angle += generator.randomFloatBetween(-MAX_DRIFT, MAX_DRIFT) / SPAWN_RANGE;
    position.set((int) (ca + cb), (int) (da + db));
    if (!isOnScreen(width, height)) {
      reset(width);
    }
  }

  public final void reset(int width) {
    position.x = generator.nextIntBelow(width);
    // A y of -size-1 is the lowest value isOnScreen accepts, so the vertical check passes right
    // after a reset. For example, size 10 gives y = -11.
    position.y = (int) (-size - 1);
    angle = HALF_PI + ANGLE_STEP * (generator.nextFloatUpTo(MAX_DRIFT) / MAX_DRIFT) - SWAY_STEP;
  }
}
