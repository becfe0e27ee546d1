/*
 * Draws the engine's debug overlay from two pairs of lists. Senders add stats and graphs to the
 * pending lists, flushStat hands those over as the drawn lists and asks for a redraw, and
 * setShowGroup empties the drawn lists. Every method that touches the lists is synchronized on the
 * view, so adds from another thread and onDraw on the UI thread each see whole lists. Text lines
 * are stacked downward from TOP, and each graph is drawn below them as a polyline GRAPH_HEIGHT
 * tall, spanning the view's width less 10 pixels on each side.
 */
package com.lorbeza.engine.application;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's debug overlay. The engine sends the stats and graphs of the group shown, then
 * flushes them; the flushed set is drawn, each line and graph in its own colour, until the next
 * flush or group change.
 */
public class DebugView extends View
{
    private static final float TEXT_SIZE = 24f;
    private static final int TOP = 100;
    private static final int GRAPH_HEIGHT = 100;

    private static class Stat
    {
        final String text;
        final int color;
        Stat(String text, int color) { this.text = text; this.color = color; }
    }

    private static class Graph
    {
        final float[] history;
        final float max;
        final int color;
        /**
         * The history is cloned, so a caller that reuses its array cannot change a graph that is
         * already queued.
         */
        Graph(float[] history, float max, int color) { this.history = history.clone(); this.max = max; this.color = color; }
    }

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Stat> m_pendingStats = new ArrayList<Stat>();
    private List<Graph> m_pendingGraphs = new ArrayList<Graph>();
    private List<Stat> m_stats = new ArrayList<Stat>();
    private List<Graph> m_graphs = new ArrayList<Graph>();
    private int m_showGroup;

    public DebugView(GameActivity activity)
    {
        super(activity);
        m_paint.setTextSize(TEXT_SIZE);
        m_paint.setStrokeWidth(2f);
    }

    /** Shows another group: what was drawn for the previous one is dropped. */
    public synchronized void setShowGroup(int group)
    {
        m_showGroup = group;
        // Only the drawn lists are replaced; the pending lists are kept and appear at the next
        // flush.
        m_stats = new ArrayList<Stat>();
        m_graphs = new ArrayList<Graph>();
    }

    public void addStatInt(String name, int value, int color) { addStat(name + ": " + value, color); }

    public void addStatFloat(String name, float value, int color) { addStat(String.format("%s: %.2f", name, value), color); }

    public void addStatBoolean(String name, boolean value, int color) { addStat(name + ": " + value, color); }

    public void addStatString(String name, String value, int color) { addStat(name + ": " + value, color); }

    private synchronized void addStat(String text, int color)
    {
        m_pendingStats.add(new Stat(text, color));
    }

    public synchronized void addGraph(float[] history, float max, int color)
    {
        m_pendingGraphs.add(new Graph(history, max, color));
    }

    /** Makes what was sent since the last flush the set that is drawn. */
    public synchronized void flushStat()
    {
        // The pending lists are handed over whole and fresh ones take their place, so nothing is
        // added to the drawn lists after a flush.
        m_stats = m_pendingStats;
        m_graphs = m_pendingGraphs;
        m_pendingStats = new ArrayList<Stat>();
        m_pendingGraphs = new ArrayList<Graph>();
        // postInvalidate rather than invalidate, so a flush may come from a thread other than the
        // UI thread.
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        // The first baseline is TOP + TEXT_SIZE = 124, and each stat moves it down by 28 (the text
        // size plus a gap of 4).
        float y = TOP + TEXT_SIZE;
        m_paint.setColor(Color.WHITE);
        canvas.drawText("Group " + m_showGroup, 10, y, m_paint);
        for (Stat stat : m_stats)
        {
            y += TEXT_SIZE + 4;
            m_paint.setColor(stat.color);
            canvas.drawText(stat.text, 10, y, m_paint);
        }
        float width = getWidth() - 20;
        for (Graph graph : m_graphs)
        {
            // Each graph takes a 10-pixel gap plus GRAPH_HEIGHT below the previous item, and
            // bottom is where a value of zero is drawn.
            float bottom = y + 10 + GRAPH_HEIGHT;
            m_paint.setColor(graph.color);
            for (int i = 1; i < graph.history.length; i++)
            {
                // Points are spread evenly: with 3 values and a width of 380, x is 10, 200 and
                // 390. A history of one value draws nothing, because the loop starts at 1.
                float x0 = 10 + width * (i - 1) / (graph.history.length - 1);
                float x1 = 10 + width * i / (graph.history.length - 1);
                canvas.drawLine(x0, bottom - scale(graph, i - 1), x1, bottom - scale(graph, i), m_paint);
            }
            y = bottom;
        }
    }

    private static float scale(Graph graph, int i)
    {
        // The value over max, capped at 1, times 100 pixels: 10 of a max of 20 rises 50 pixels,
        // and 30 of 20 is capped at 100. A max of zero or less draws a flat line at the bottom.
        return graph.max > 0 ? Math.min(graph.history[i] / graph.max, 1f) * GRAPH_HEIGHT : 0;
    }
}
