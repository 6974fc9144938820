/*
 * Decides whether two polylines or polygons, given as flat x,y coordinate arrays, touch or cross
 * each other, by sweeping their vertices in order of x then y. The constructor builds linked
 * Vertex and Edge objects for both shapes, tags each vertex with group 0 or 1, and sorts the
 * vertices once. compute first looks for a vertex of one group lying on a vertex of the other. It
 * then walks the sorted vertices, adding an edge to its group's active list where the sweep meets
 * its leading end and removing it at its trailing end. Edges are tested only against the other
 * group's active list, so crossings within one shape are never reported.
 */
package edu.sydario.myworld.util.math;

import edu.sydario.myworld.util.MyArrayList;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PlaneSweepIntersectionTest {
    /**
     * Orders by x first, then y, so the sorted array runs left to right and, at equal x, by
     * increasing y; equal coordinates compare as 0. The prev, next, in and out links are set by
     * Edge's constructor.
     */
    private static class Vertex implements Comparable {
        public final float x;
        public final float y;
        public final int group;
        public Vertex next;
        public Vertex prev;
        public Edge in;
        public Edge out;

        public Vertex(float x, float y, int group) {
            this.x = x;
            this.y = y;
            this.group = group;
            this.next = null;
            this.prev = null;
            this.in = null;
            this.out = null;
        }

        public int compareTo(Object object) {
            Vertex v1 = this;
            Vertex v2 = (Vertex) object;
            if (v1.x < v2.x)
                return -1;
            if (v1.x > v2.x)
                return 1;
            if (v1.y < v2.y)
                return -1;
            if (v1.y > v2.y)
                return 1;
            return 0;
        }
    }

    /**
     * Edges order by index alone. The index is unique across both groups, so each active list can
     * be kept sorted and searched with Collections.binarySearch.
     */
    private static class Edge implements Comparable {
        public final Vertex start;
        public final Vertex end;
        public final int index;

        /**
         * Linking both end vertices here is what lets compute reach a vertex's neighbours through
         * prev and next; a vertex left without an in or out edge is an end of an open polyline.
         */
        public Edge(Vertex start, Vertex end, int index) {
            this.start = start;
            this.index = index;
            this.end = end;
            start.out = this;
            start.next = end;
            end.in = this;
            end.prev = start;
        }

        public boolean intersects(Edge e) {
            return GeometryUtils.intersects(
                start.x, start.y, end.x, end.y,
                e.start.x, e.start.y, e.end.x, e.end.y);
        }

        public int compareTo(Object object) {
            Edge e1 = this;
            Edge e2 = (Edge) object;
            if (e1.index < e2.index)
                return -1;
            if (e1.index > e2.index)
                return 1;
            return 0;
        }
    }

    private Vertex[] _vertices;
    private Edge[] _edges;
    /**
     * One list per group, index 0 for A and 1 for B, kept sorted by edge index and free of
     * duplicates by activate.
     */
    private List[] _activeEdges;

    public PlaneSweepIntersectionTest(float[] coordsA, boolean closedA,
                                      float[] coordsB, boolean closedB) {
        // Each shape yields coords.length/2 - 1 vertices: the first pair plus pairs 1 to n-2 from
        // the loop below. For eight floats (four pairs) lastA is 3, vertices come from pairs 0, 1
        // and 2, and there are 3 edges if closed or 2 if open.
        final int lastA = coordsA.length/2 - 1;
        final int edgeCountA = closedA? lastA : lastA - 1;
        final int lastB = coordsB.length/2 - 1;
        final int edgeCountB = closedB? lastB : lastB - 1;
        _vertices = new Vertex[lastA + lastB];
        _edges = new Edge[edgeCountA + edgeCountB];
        int vi = 0;
        int ei = 0;
        _vertices[vi++] = new Vertex(coordsA[0], coordsA[1], 0);
        for (int c = 4; c < coordsA.length; c += 2) {
            _vertices[vi] = new Vertex(coordsA[c-2], coordsA[c-1], 0);
            // The index argument is evaluated after ei++ has run, so edge indices start at 1 and
            // rise by one per edge; only their order is used.
            _edges[ei++] = new Edge(_vertices[vi-1], _vertices[vi], ei);
            vi++;
        }
        if (closedA)
            _edges[ei++] = new Edge(_vertices[vi-1], _vertices[0], ei);
        _vertices[vi++] = new Vertex(coordsB[0], coordsB[1], 1);
        for (int c = 4; c < coordsB.length; c += 2) {
            _vertices[vi] = new Vertex(coordsB[c-2], coordsB[c-1], 1);
            _edges[ei++] = new Edge(_vertices[vi-1], _vertices[vi], ei);
            vi++;
        }
        if (closedB)
            _edges[ei++] = new Edge(_vertices[vi-1], _vertices[lastA], ei);
        // Sorting must follow edge construction, because ring closure relies on the unsorted
        // positions.
        Arrays.sort(_vertices);
        _activeEdges = new List[]{
            new MyArrayList(lastA-1),
            new MyArrayList(lastB-1)
        };
    }

    public boolean compute() {
        for (int v = 0; v < _vertices.length; v++) {
            Vertex v1 = _vertices[v];
            for (int w = v + 1; w < _vertices.length; w++) {
                Vertex v2 = _vertices[w];
                // With vertices sorted by x, only the run of following vertices sharing v1's x can
                // coincide with it, so the scan stops at the first larger x.
                if (v2.x != v1.x)
                    break;
                if (v1.group != v2.group && v1.y == v2.y)
                    return true;
            }
        }
        // Clearing lets compute run more than once on the same instance.
        for (int g = 0; g < _activeEdges.length; g++)
            _activeEdges[g].clear();
        for (int v = 0; v < _vertices.length; v++) {
            final Vertex vertex = _vertices[v];
            final Edge in = vertex.in;
            final Edge out = vertex.out;
            if (in == null && out == null) {
                // isolated vertex, no edges to sweep
            }
            else if (in == null) {
                // The edge is always tested first. It is kept active only while its other end lies
                // ahead of the sweep position in vertex order.
                if (testIntersections(out))
                    return true;
                sweepPast(out, out.start, out.end);
            }
            else if (out == null) {
                if (testIntersections(in))
                    return true;
                sweepPast(in, in.end, in.start);
            }
            else if (vertex.x == vertex.prev.x && vertex.x == vertex.next.x) {
                // Both edges are vertical; each stays active from its lower vertex to its upper one.
                if (testIntersections(in))
                    return true;
                if (testIntersections(out))
                    return true;
                sweepPast(in, vertex, vertex.prev);
                sweepPast(out, vertex, vertex.next);
            }
            else if (vertex.x == vertex.prev.x) {
                // The in edge is vertical. If the out edge leads right it starts here and becomes
                // active; otherwise it ends here and is removed.
                if (vertex.x < vertex.next.x) {
                    if (testIntersections(in))
                        return true;
                    if (testIntersections(out))
                        return true;
                    activate(out);
                }
                else {
                    if (testIntersections(in))
                        return true;
                    deactivate(out);
                }
                sweepPast(in, vertex, vertex.prev);
            }
            else if (vertex.x == vertex.next.x) {
                // Mirror of the case above, with the out edge vertical and the in edge either
                // starting or ending here.
                if (vertex.x < vertex.prev.x) {
                    if (testIntersections(in))
                        return true;
                    if (testIntersections(out))
                        return true;
                    activate(in);
                }
                else {
                    if (testIntersections(out))
                        return true;
                    deactivate(in);
                }
                sweepPast(out, vertex, vertex.next);
            }
            else if (vertex.x < vertex.prev.x && vertex.x < vertex.next.x) {
                // Local minimum in x: both edges lead right, so both start here.
                if (testIntersections(in))
                    return true;
                if (testIntersections(out))
                    return true;
                activate(in);
                activate(out);
            }
            else if (vertex.x > vertex.prev.x && vertex.x > vertex.next.x) {
                // Local maximum in x: both edges lead back left and end here, so they are only
                // removed.
                deactivate(in);
                deactivate(out);
            }
            else if (vertex.x < vertex.prev.x && vertex.x > vertex.next.x) {
                // The chain runs right to left here: the in edge leads right and starts, the out
                // edge leads left and ends.
                if (testIntersections(in))
                    return true;
                activate(in);
                deactivate(out);
            }
            else if (vertex.x > vertex.prev.x && vertex.x < vertex.next.x) {
                // The chain runs left to right here: the in edge ends and the out edge starts.
                if (testIntersections(out))
                    return true;
                deactivate(in);
                activate(out);
            }
        }
        return false;
    }

    /**
     * The edge stays active while its far end lies ahead of the vertex at hand in vertex order.
     */
    void sweepPast(Edge s, Vertex here, Vertex far) {
        // A result of 0 means both vertices have the same coordinates, and the edge is then
        // treated as already passed.
        if (far.compareTo(here) <= 0)
            deactivate(s);
        else
            activate(s);
    }

    void activate(Edge s) {
        List list = _activeEdges[s.start.group];
        // When absent, binarySearch returns -(insertion point) - 1; for example -3 means insert at
        // index 2, which keeps the list sorted. A non-negative result means the edge is already
        // active, so no duplicate is added.
        int index = Collections.binarySearch(list, s);
        if (index < 0)
            list.add(-(index + 1), s);
    }

    void deactivate(Edge s) {
        List list = _activeEdges[s.start.group];
        int index = Collections.binarySearch(list, s);
        // Deactivating an edge that is not active leaves the list unchanged.
        if (index >= 0) 
            list.remove(index);
    }

    private boolean testIntersections(final Edge e1) {
        for (int group = 0; group < _activeEdges.length; group++) {
            // Skipping the edge's own group means edges of the same shape are never compared.
            if (group == e1.start.group)
                continue;
            for (int j = 0; j < _activeEdges[group].size(); j++) {
                Edge e2 = (Edge) _activeEdges[group].get(j);
                if (e1.intersects(e2))
                    return true;
            }
        }
        return false;
    }
}
