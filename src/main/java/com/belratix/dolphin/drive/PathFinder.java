package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Walking routes on the board grid (one square per world unit). A set map bit blocks a square.
 * Routes go between the four neighbours of a square and are shortest (breadth-first search).
 */
public class PathFinder {
    /** A route: the squares to step on after the start, the destination last. */
    public static class Path {
        public List<Vertex> points = new ArrayList<Vertex>();
    }

    private final int width;
    private final int height;
    private final boolean[] blocked;

    public PathFinder(int width, int height) {
        this.width = width;
        this.height = height;
        this.blocked = new boolean[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    private boolean inside(int x, int z) {
        return x >= 0 && z >= 0 && x < width && z < height;
    }

    /** True when the square is blocked; squares off the board count as blocked. */
    public boolean getMap(int x, int z) {
        return !inside(x, z) || blocked[z * width + x];
    }

    public void setMap(int x, int z, boolean isBlocked) {
        if (inside(x, z)) {
            blocked[z * width + x] = isBlocked;
        }
    }

    public void clearMap() {
        Arrays.fill(blocked, false);
    }

    /** Fills path with a shortest route over free squares; false (path emptied) when none exists. */
    public boolean findPath(int startX, int startZ, int endX, int endZ, Path path) {
        path.points.clear();
        if (getMap(startX, startZ) || getMap(endX, endZ)) {
            return false;
        }
        int[] from = new int[width * height];
        Arrays.fill(from, -1);
        int start = startZ * width + startX, end = endZ * width + endX;
        int[] queue = new int[width * height];
        int head = 0, tail = 0;
        queue[tail++] = start;
        from[start] = start;
        int[][] steps = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        while (head < tail && from[end] < 0) {
            int cur = queue[head++];
            int cx = cur % width, cz = cur / width;
            for (int[] s : steps) {
                int nx = cx + s[0], nz = cz + s[1];
                int n = nz * width + nx;
                if (!getMap(nx, nz) && from[n] < 0) {
                    from[n] = cur;
                    queue[tail++] = n;
                }
            }
        }
        if (from[end] < 0) {
            return false;
        }
        for (int cur = end; cur != start; cur = from[cur]) {
            path.points.add(0, Vertex.make(cur % width, 0, cur / width));
        }
        return true;
    }
}
