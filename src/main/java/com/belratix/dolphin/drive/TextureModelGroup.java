/*
 * Keeps a pool of textured, coloured vertices for one render group and draws every live vertex as
 * GL triangles. Callers request an integer key for a point count, which reserves a contiguous
 * range of slots in one array, then fill or read that range by key. Deleting a key nulls its slots
 * and leaves a hole until compact or resize repacks the remaining ranges. Each change marks the
 * cache dirty, so the next draw rebuilds direct float buffers of positions, texture coordinates
 * and colours, optionally after sorting triangles against a camera plane that all groups share.
 */
package com.belratix.dolphin.drive;

import android.util.Log;

import com.belratix.dolphin.drive.geometry.Plane;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class TextureModelGroup {
	/**
	 * Static, so every group's sort overwrites the same plane with the current camera before
	 * comparing.
	 */
	protected static Plane cameraPlane = new Plane();

	protected Map<Integer, MetaModelInfo> vertexKeyToMetaInfo = new HashMap<Integer, MetaModelInfo>();

	/**
	 * Keys start at 100 and only increase, so a deleted key is never handed out again.
	 */
	protected int nextVertexKey;
	/**
	 * First free slot after the last reserved range; deleting a key does not lower it, only a
	 * resize does.
	 */
	protected int nextStartIndex;
	/**
	 * Current length of interleavedVertexArray.
	 */
	protected int maxIndex;
	/**
	 * Number of points in live ranges; draw uses it to size the buffers and as the draw count.
	 */
	protected int pointCount;
	protected boolean cacheIsDirty;

	protected InterleavedVertex[] interleavedVertexArray;

	// drawing caches
	FloatBuffer vertBuff;
	FloatBuffer texBuff;
	FloatBuffer colorBuff;

	ByteBuffer vertexBuffer;
	ByteBuffer textureBuffer;
	ByteBuffer colorBuffer;

	public boolean shouldSort;
	public boolean ztest;
	public boolean zwrite;
	public boolean alphaBlend;
	public int layer;

	public TextureModelGroup() {
		super();

		nextVertexKey = 100;
		nextStartIndex = 0;
		maxIndex = 1000;
		pointCount = 0;
		cacheIsDirty = true;
		interleavedVertexArray = new InterleavedVertex[maxIndex];
		shouldSort = false;

		ztest = true;

		zwrite = true;

		alphaBlend = false;
		layer = 0;
	}

	private void printVertices() {
		for (int i = 0; i < pointCount; i++) {
			Log.d("Q_TAG", String.format(Locale.ENGLISH, "x:%f y:%f z:%f", interleavedVertexArray[i].x, interleavedVertexArray[i].y,
					interleavedVertexArray[i].z));
		}

	}

	class TriangleVertices {
		InterleavedVertex[] vertices;

		public TriangleVertices() {
			vertices = new InterleavedVertex[3];
		}
	};

	// orders triangles by the distance of their centers from the camera plane
	public static final Comparator<TriangleVertices> triangleVerticesComparator = new Comparator<TriangleVertices>() {
		private final Vertex center0 = Vertex.make();
		private final Vertex center1 = Vertex.make();

		@Override
		public int compare(TriangleVertices t0, TriangleVertices t1) {
			center0.x = (t0.vertices[0].x + t0.vertices[1].x + t0.vertices[2].x) / 3;
			center0.y = (t0.vertices[0].y + t0.vertices[1].y + t0.vertices[2].y) / 3;
			center0.z = (t0.vertices[0].z + t0.vertices[1].z + t0.vertices[2].z) / 3;

			center1.x = (t1.vertices[0].x + t1.vertices[1].x + t1.vertices[2].x) / 3;
			center1.y = (t1.vertices[0].y + t1.vertices[1].y + t1.vertices[2].y) / 3;
			center1.z = (t1.vertices[0].z + t1.vertices[1].z + t1.vertices[2].z) / 3;
			// Arguments are swapped, so the triangle whose center is farther from the plane sorts
			// first.
			return Float.compare(cameraPlane.distanceFromPoint(center1), cameraPlane.distanceFromPoint(center0));
		}
	};

	private void sortVerticesByCamera() {
		// The plane takes the camera's vector and position objects themselves, so it tracks them
		// until the next sort reassigns them.
		cameraPlane.normal = DriveEngine.currentScene.camera.forwardVector;
		cameraPlane.origin = DriveEngine.currentScene.camera.position;
		if (pointCount % 3 != 0)
			System.err.println("Wrong number of vertices");
		// This reads only the first pointCount slots, so the holes that deleted keys left are
		// compacted away first and those slots hold every whole triangle.
		compact();
		// Whole triangles only: for example, 9 points give 3 triangles, and any leftover points
		// are not moved.
		int count = pointCount / 3;
		List<TriangleVertices> saved = new ArrayList<TriangleVertices>(count);

		for (int i = 0; i < count; i++) {
			TriangleVertices tri = new TriangleVertices();
			tri.vertices[0] = interleavedVertexArray[i * 3];
			tri.vertices[1] = interleavedVertexArray[i * 3 + 1];
			tri.vertices[2] = interleavedVertexArray[i * 3 + 2];
			saved.add(i, tri);
		}

		// If the sort throws, the error is logged and the array keeps its order.
		try {
			Collections.sort(saved, triangleVerticesComparator);
		} catch (Throwable t) {
			Log.d("Q_TAG", t.toString(), t);
			return;
		}
		for (int i = 0; i < count; i++) {
			interleavedVertexArray[i * 3] = saved.get(i).vertices[0];
			interleavedVertexArray[i * 3 + 1] = saved.get(i).vertices[1];
			interleavedVertexArray[i * 3 + 2] = saved.get(i).vertices[2];
		}
		Log.d("Q_TAG", "Sorted result:");
	}

	/**
	 * This resizes only when the sum of registered ranges differs from nextStartIndex, that is when
	 * deleted keys left holes. Capacity never drops below 1000, the same as the constructor.
	 */
	public void compact() {

		// how many points do we really have?
		int calculatedPointCount = 0;

		for (Map.Entry<Integer, MetaModelInfo> metaModelInfoEntry : vertexKeyToMetaInfo.entrySet()) {
			MetaModelInfo m = metaModelInfoEntry.getValue();
			calculatedPointCount += m.numPoints;
		}

		// For example, keys of 30 and 60 points with the 30 deleted give nextStartIndex 90 but a
		// sum of 60, so resize(1000) packs the 60 points into slots 0 to 59.
		if (calculatedPointCount != nextStartIndex) {
			resize(calculatedPointCount < 1000 ? 1000 : calculatedPointCount);
		}
	}

	public void deleteVertexKey(int vertexKey) {
		MetaModelInfo metaInfoForKey = vertexKeyToMetaInfo.get(vertexKey);

		if (metaInfoForKey != null) {
			for (int i = metaInfoForKey.startIndex; i < (metaInfoForKey.startIndex + metaInfoForKey.numPoints); i++) {
				interleavedVertexArray[i] = null;
			}

			// nextStartIndex is left as it is, so the nulled slots stay reserved until compact or
			// resize reclaims them.
			pointCount -= metaInfoForKey.numPoints;
			vertexKeyToMetaInfo.remove(vertexKey);

			cacheIsDirty = true;
		} else {
			// An unknown key changes no state and only logs.
			Log.d("Storm8", "TextureModelGroup.deleteVertexKey(" + vertexKey + ") was passed an invalid key");
		}
	}

	public void draw() // this method does rendering of the group
	{
		if (cacheIsDirty) // build the buffer if needed
		{
			// Bytes per point: 3 position floats of 4 bytes each; the texture and colour buffers
			// below use 2 and 4 floats.
			vertexBuffer = ByteBuffer.allocateDirect(pointCount * 12);
			vertexBuffer.order(ByteOrder.nativeOrder());

			textureBuffer = ByteBuffer.allocateDirect(pointCount * 8);
			textureBuffer.order(ByteOrder.nativeOrder());

			colorBuffer = ByteBuffer.allocateDirect(pointCount * 16);
			colorBuffer.order(ByteOrder.nativeOrder());

			vertBuff = vertexBuffer.asFloatBuffer();
			texBuff = textureBuffer.asFloatBuffer();
			colorBuff = colorBuffer.asFloatBuffer();

			if (shouldSort) {
				sortVerticesByCamera();
			}

			int vi = 0;
			int ti = 0;
			int ci = 0;
			for (int i = 0; i < interleavedVertexArray.length; i++) {
				// Null slots left by deleted keys are skipped, so the buffers hold only live
				// vertices, packed in array order.
				if (interleavedVertexArray[i] != null) {
					vertBuff.put(vi++, interleavedVertexArray[i].x);
					vertBuff.put(vi++, interleavedVertexArray[i].y);
					vertBuff.put(vi++, interleavedVertexArray[i].z);

					texBuff.put(ti++, interleavedVertexArray[i].u);
					texBuff.put(ti++, interleavedVertexArray[i].v);

					// Colour bytes are scaled to 0..1 for GL, so 255 becomes 1.0 and 128 about
					// 0.502; alpha is always opaque.
					colorBuff.put(ci++, interleavedVertexArray[i].r / 255.0f);
					colorBuff.put(ci++, interleavedVertexArray[i].g / 255.0f);
					colorBuff.put(ci++, interleavedVertexArray[i].b / 255.0f);
					colorBuff.put(ci++, 1.0f); // alpha component
				}
			}
			cacheIsDirty = false;
		}

		// now all the rendering
		GLWrapper.SetState(20, ztest);
		GLWrapper.SetState(21, zwrite);
		if (alphaBlend) {
			GLWrapper.SetState(0, true);
			GLWrapper.SetState(1, true);
		} else {
			GLWrapper.SetState(0, false);
			GLWrapper.SetState(1, false);
		}

		GLWrapper.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		GLWrapper.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		GLWrapper.gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		GLWrapper.gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertBuff);
		GLWrapper.gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuff);
		GLWrapper.gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuff);

		GLWrapper.gl.glDrawArrays(GL10.GL_TRIANGLES, 0, pointCount);

		GLWrapper.gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}

	public void metaInfoRemoveAllObjects() {
		for (Map.Entry<Integer, MetaModelInfo> metaModelInfo : vertexKeyToMetaInfo.entrySet()) {
			MetaModelInfo m = metaModelInfo.getValue();
			// Each meta info is released before the map is cleared; the vertex array and counters
			// are not touched here.
			m.release();
		}
		vertexKeyToMetaInfo.clear();
		cacheIsDirty = true;
	}

	public List<InterleavedVertex> rawDataForVertexKey(int vertexKey) {
		MetaModelInfo metaInfoForKey = vertexKeyToMetaInfo.get(vertexKey);

		if (metaInfoForKey != null) {
			List<InterleavedVertex> verticesToReturn = new ArrayList<InterleavedVertex>(metaInfoForKey.numPoints);

			for (int i = 0; i < metaInfoForKey.numPoints; i++) {
				// Indices past the end of the array are skipped, so the list can be shorter than
				// numPoints; an unknown key gives null.
				if ((metaInfoForKey.startIndex + i) < interleavedVertexArray.length) {
					verticesToReturn.add(interleavedVertexArray[metaInfoForKey.startIndex + i]);
				}
			}

			return verticesToReturn;
		} else {
			return null;
		}

	}

	// return an integer vertex key
	public int requestVertexKeyWithNumberOfVertices(int npoints) {

		int vertexKeyToReturn;

		// Grows to at least double: with nextStartIndex 990, 20 points and capacity 1000, 1010 >=
		// 1000 triggers resize(max(1010, 2000)), which is 2000.
		if ((nextStartIndex + npoints) >= maxIndex) {
			resize(Math.max(nextStartIndex + npoints, maxIndex * 2));
		}

		vertexKeyToReturn = nextVertexKey;
		nextVertexKey++;

		MetaModelInfo m = new MetaModelInfo();

		m.startIndex = nextStartIndex;
		m.numPoints = npoints;

		vertexKeyToMetaInfo.put(vertexKeyToReturn, m);

		nextStartIndex += npoints;
		pointCount += npoints;

		return vertexKeyToReturn;
	}

	// reallocate the vertex array and pack all registered points at its start
	protected void resize(int newCapacity) {
		InterleavedVertex[] newVertexArray = new InterleavedVertex[newCapacity];
		int index = 0;
		// copy over all the data
		for (Map.Entry<Integer, MetaModelInfo> metaModelInfo : vertexKeyToMetaInfo.entrySet()) {
			MetaModelInfo m = metaModelInfo.getValue();

			// save old start index because this will be updated
			int oldStartIndex = m.startIndex;
			m.startIndex = index;

			for (int i = oldStartIndex; i < (oldStartIndex + m.numPoints); i++) {
				newVertexArray[index] = interleavedVertexArray[i];
				index++;
			}
		}
		interleavedVertexArray = newVertexArray;
		maxIndex = newCapacity;
		pointCount = index;
		nextStartIndex = index;
		cacheIsDirty = true;
	}

	public void setVertexArrayForKey(int vertexKey, List<InterleavedVertex> verticesToSet) {
		MetaModelInfo m = vertexKeyToMetaInfo.get(vertexKey);
		if (m != null) {
			for (int i = 0; i < verticesToSet.size(); i++) {
				// Writing starts at the key's startIndex and is bounded only by the array length;
				// an unknown key writes nothing but still marks the cache dirty.
				if ((m.startIndex + i) < interleavedVertexArray.length) {
					interleavedVertexArray[m.startIndex + i] = verticesToSet.get(i);
				}
			}
		}

		cacheIsDirty = true;
	}

	@Override
	public String toString() {
		String strg;
		strg = "TextureModelGroup[";

		strg = strg + "vertextToMetaInfo=" + vertexKeyToMetaInfo.size() + ",";
		strg = strg + "pointCount=" + pointCount + ",";
		strg = strg + "nextVertexKey=" + nextVertexKey + ",";
		strg = strg + "nextStartIndex=" + nextStartIndex + ",";
		strg = strg + "maxIndex=" + maxIndex + "";

		strg = strg + "]";
		return strg;
	}
}
