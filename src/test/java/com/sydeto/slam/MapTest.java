/*
 * Tests SlamManager's map calls against simulated robots. The areas covered are virtual lines per
 * usage, whole and partial maps, clearing and composite maps, and the map update and localization
 * flags. A map is also saved with its locations to a file and loaded on another robot. RobotRig
 * supplies the shared manager, the connect helper and a listener type whose next() each test reads
 * for an async result. tearDown disconnects so each test starts clean.
 */
package com.sydeto.slam;

import static com.sydeto.slam.RobotRig.slam;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.dorrinia.slamware.geometry.Line;
import com.dorrinia.slamware.geometry.PointF;
import com.dorrinia.slamware.robot.ArtifactUsage;
import com.dorrinia.slamware.robot.CompositeMap;
import com.dorrinia.slamware.robot.Map;
import com.dorrinia.slamware.robot.Pose;
import com.sydeto.slam.data.LocationBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    @After
    public void tearDown() {
        slam.disconnect();
    }

    @Test
    public void linesAreKeptPerUsageUnderTheirOwnIds() throws Exception {
        RobotRig.connect(2014);
        Line line = new Line(new PointF(0, 0), new PointF(1, 0));
        // One addLine plus two from addLines gives 3 walls. The track usage keeps a separate list,
        // which stays empty.
        assertTrue(slam.addLine(ArtifactUsage.ArtifactUsageVirtualWall, line));
        assertTrue(slam.addLines(ArtifactUsage.ArtifactUsageVirtualWall, Arrays.asList(line, line)));
        List<Line> walls = slam.getLines(ArtifactUsage.ArtifactUsageVirtualWall);
        assertEquals(3, walls.size());
        assertTrue(slam.getLines(ArtifactUsage.ArtifactUsageVirtualTrack).isEmpty());
        // Ids are per line, not per call. Removing the middle id works once, and a second removal
        // fails. The two lines left keep distinct ids.
        int id = walls.get(1).getSegmentId();
        assertTrue(slam.removeLineById(ArtifactUsage.ArtifactUsageVirtualWall, id));
        assertFalse(slam.removeLineById(ArtifactUsage.ArtifactUsageVirtualWall, id));
        walls = slam.getLines(ArtifactUsage.ArtifactUsageVirtualWall);
        assertEquals(2, walls.size());
        assertTrue(walls.get(0).getSegmentId() != walls.get(1).getSegmentId());
        RobotRig<Boolean> results = new RobotRig<>();
        // Clearing is async, and its result arrives through the listener.
        slam.clearLinesAsync(ArtifactUsage.ArtifactUsageVirtualWall, results);
        assertEquals(Boolean.TRUE, results.next());
        assertTrue(slam.getLines(ArtifactUsage.ArtifactUsageVirtualWall).isEmpty());
    }

    @Test
    public void mapIsHeldWholeOrInPartsAndClearedToUnknown() throws Exception {
        RobotRig.connect(2016);
        Map wall = RobotRig.wallMap();
        slam.setMap(wall);
        assertArrayEquals(wall.getData(), slam.getMap().getData());
        // The rect is given with top 1 and bottom -1. The part covers 1 m x 2 m, so at 0.05 m
        // cells it is 20 x 40, and its area top reads -1, the smaller y. In the first row, cells
        // 0-9 are free and cell 10, at x 1.5 + 10 * 0.05 = 2.0, is wall.
        Map part = slam.getMap(new RectF(1.5f, 1, 2.5f, -1));
        assertEquals(20, part.getDimension().getWidth());
        assertEquals(40, part.getDimension().getHeight());
        assertEquals(-1, part.getMapArea().top, 1e-4);
        assertEquals(127, part.getData()[9]);
        assertEquals(-128, part.getData()[10]);

        // The composite is taken before clearing so it can bring the wall back afterwards.
        CompositeMap composite = slam.getCompositeMap();
        // Clearing sets every cell to 0 and drops localization quality to 0.
        assertTrue(slam.clearMap());
        assertEquals(0, slam.getLocalizationQuality());
        assertArrayEquals(new byte[wall.getData().length], slam.getMap().getData());
        // Restoring the composite returns the exact cells and puts the robot at the given pose.
        assertTrue(slam.setCompositeMap(composite, new Pose(1, 1, 0, 0, 0, 0)));
        assertArrayEquals(wall.getData(), slam.getMap().getData());
        assertEquals(1, slam.getPose().getY(), 0);

        RobotRig<Boolean> results = new RobotRig<>();
        // Map update is switched on asynchronously, and isMapUpdate reads true once the listener
        // has confirmed it.
        slam.setMapUpdateAsync(true, results);
        assertEquals(Boolean.TRUE, results.next());
        assertTrue(slam.isMapUpdate());
        assertTrue(slam.setMapLocalization(false));
        assertFalse(slam.getMapLocalization());
    }

    @Test
    public void savedMapLoadsOnAFreshRobotWithItsLocationsAndDock() throws Exception {
        RobotRig.connect(2017);
        slam.setMap(RobotRig.wallMap());
        // The home pose is set before saving; it comes back with the file on load, as the x of -1
        // checked later shows.
        slam.setHomePose(new Pose(-1, 0.5f, 0, 2, 0, 0));
        List<LocationBean> locations = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            LocationBean bean = new LocationBean();
            bean.setLocationNumber(String.valueOf(i));
            bean.setLocationNameEnglish("point " + i);
            // x and yaw differ per entry (i and -i), so any swap between entries or fields would
            // fail the checks.
            bean.setX(i);
            bean.setYaw(-i);
            locations.add(bean);
        }
        String folder = Files.createTempDirectory("maps").toString();
        RobotRig<Boolean> saved = new RobotRig<>();
        // The extension filter is given without a dot, and the list holds bare file names.
        slam.saveMapAsync(folder, "floor.stcm", locations, saved);
        assertEquals(Boolean.TRUE, saved.next());
        assertEquals(Collections.singletonList("floor.stcm"), slam.getMapList(folder, "stcm"));

        // A different port gives a robot that never held this map, so the map, dock and locations
        // checked next came from the file.
        RobotRig.connect(2099);
        String path = folder + File.separator + "floor.stcm";
        RobotRig<List<LocationBean>> loaded = new RobotRig<>();
        // Loading returns the locations in saved order, and it also puts the map and home pose on
        // the robot.
        slam.loadMapAsync(path, loaded);
        List<LocationBean> back = loaded.next();
        assertEquals(3, back.size());
        for (int i = 1; i <= 3; i++) {
            assertEquals(String.valueOf(i), back.get(i - 1).getLocationNumber());
            assertEquals("point " + i, back.get(i - 1).getLocationNameEnglish());
            assertEquals(i, back.get(i - 1).getX(), 0);
            assertEquals(-i, back.get(i - 1).getYaw(), 0);
        }
        assertArrayEquals(RobotRig.wallMap().getData(), slam.getMap().getData());
        assertEquals(-1, slam.getHomePose().getX(), 0);
        // Reads the locations from the file again, each with mapName set to the file name without
        // .stcm.
        slam.requestLocationAsync(path, loaded);
        assertEquals("floor", loaded.next().get(2).getMapName());
        // After deletion the folder lists no .stcm files.
        slam.deleteFile(path);
        assertTrue(slam.getMapList(folder, "stcm").isEmpty());
        // Eight files: the last four listed are the numeric names in numeric order, with 10 after
        // 3, so the four letter names take positions 0-3.
        for (String name : new String[]{"10", "a", "2", "b", "1", "c", "3", "d"}) {
            slam.saveFile(folder + File.separator + name + ".stcm", name);
        }
        List<String> maps = slam.getMapList(folder, "stcm");
        assertEquals(Arrays.asList("1.stcm", "2.stcm", "3.stcm", "10.stcm"), maps.subList(4, maps.size()));
    }
}
