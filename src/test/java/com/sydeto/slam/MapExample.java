/*
 * Runs as a JUnit test under Robolectric with native graphics, so the MapView draws real pixels.
 * If the connect code for the host and port taken from system properties is not 0, the test
 * returns without failing. Otherwise the map and pose go to the robot before the view is laid out.
 * The view reads the robot's map, and the drive runs while the main looper is pumped by hand. Pose
 * and laser are fetched after the drive, then drawn into a bitmap the size of the view.
 */
package com.sydeto.slam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.dorrinia.slamware.geometry.PointF;
import com.dorrinia.slamware.geometry.Size;
import com.dorrinia.slamware.robot.Map;
import com.dorrinia.slamware.robot.Pose;
import com.sydeto.slam.agent.listener.OnNavigateListener;
import com.sydeto.slam.data.LocationBean;
import com.sydeto.slam.view.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * What an app does with the library: connect to the robot, give it a map, show the map with the
 * robot, its laser and a named location, drive there and save the screen as a PNG file.
 * Run: mvn -q -B test -Dtest=MapExample [-Dslam.host=... -Dslam.port=... -Dslam.png=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapExample {

    /** A 4 m x 3 m room of 5 cm cells around (0, 0): free inside, walls round it and a shelf. */
    private static Map room() {
        // 80 x 60 cells of 0.05 m make 4 m x 3 m, matching the area from (-2, -1.5) to (2, 1.5).
        int width = 80, height = 60;
        byte[] cells = new byte[width * height];
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                // Border cells are wall, as is column 40 for rows 36 to 59, a strip from mid-room
                // to the edge.
                boolean wall = row == 0 || column == 0 || row == height - 1 || column == width - 1
                        || (column == 40 && row > 35);
                // -128 is occupied and 127 free, as PixelBuffer reads them.
                cells[row * width + column] = (byte) (wall ? -128 : 127);
            }
        }
        // Arguments are area, cell size, cell counts and cell bytes; cells holds width * height =
        // 4800 bytes.
        return new Map(new RectF(-2, -1.5f, 2, 1.5f), new PointF(0.05f, 0.05f), new Size(width, height), cells);
    }

    @Test
    public void run() throws Exception {
        String host = System.getProperty("slam.host", "127.0.0.1");
        int port = Integer.getInteger("slam.port", 5001);
        SlamManager slam = SlamManager.getInstance();
        int code = slam.connect(host, port);
        System.out.println("connect " + host + ":" + port + " -> " + code);
        if (code != 0) {
            return;
        }
        slam.setMap(room());
        // The robot starts at (-1.2, -0.8) and the kitchen is set at (1.2, 0.8), opposite corners
        // of the room.
        slam.setPose(new Pose(-1.2f, -0.8f, 0, 0, 0, 0));
        LocationBean kitchen = new LocationBean();
        kitchen.setLocationNumber("kitchen");
        kitchen.setX(1.2f);
        kitchen.setY(0.8f);

        // A real Activity gives the view a window. The 600 x 450 layout has the room's 4:3 aspect.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView mapView = new MapView(activity);
        activity.setContentView(mapView, new ViewGroup.LayoutParams(600, 450));
        // Runs layout so the view has its size before the map is set.
        ShadowLooper.idleMainLooper();
        mapView.setMap(slam.getMap());
        mapView.addLocationLabel(kitchen);

        // Capacity one: only the final navigation result is queued, and the other callbacks do
        // nothing.
        final BlockingQueue<Boolean> result = new ArrayBlockingQueue<>(1);
        slam.moveTo(kitchen, new OnNavigateListener() {
            @Override
            public void onNavigateStartTry() {
            }

            @Override
            public void onNavigateObstacleRemind() {
            }

            @Override
            public void onNavigateRelocateBegin() {
            }

            @Override
            public void onNavigateRelocateEnd(boolean isRelocateSuccess) {
            }

            @Override
            public void onNavigateResult(boolean isSuccess) {
                result.add(isSuccess);
            }
        });
        // Under Robolectric the app's clock stands still: run it while the robot drives.
        Boolean arrived = null;
        // At most 600 rounds, each advancing the looper 100 ms and waiting up to 100 ms for the
        // result, so about 60 s before arrived stays null.
        for (int i = 0; i < 600 && arrived == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            arrived = result.poll(100, TimeUnit.MILLISECONDS);
        }
        System.out.println("navigate to " + kitchen.getLocationNumber() + " -> " + arrived);

        // Pose and scan are read after the drive, so the picture shows where the robot ended.
        mapView.setRobotPose(slam.getPose());
        mapView.setLaserScan(slam.getLaserScan());
        // Lets pending redraw work run before drawing.
        ShadowLooper.idleMainLooper();
        Bitmap screen = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(screen));
        File png = new File(System.getProperty("slam.png", "target/map-example.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality of 100 is ignored for PNG, which is lossless.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen -> " + png.getAbsolutePath());
        slam.disconnect();
    }
}
