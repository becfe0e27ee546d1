/*
 * Only wraps a list here; the real buffer reads its achievements from a data holder.
 */
package com.google.android.gms.games.achievement;

import java.util.List;

/** Play Games stand-in: the achievements a load gives. */
public class AchievementBuffer
{
    private final List<Achievement> m_achievements;

    public AchievementBuffer(List<Achievement> achievements) { m_achievements = achievements; }

    public int getCount() { return m_achievements.size(); }
    public Achievement get(int position) { return m_achievements.get(position); }
    /**
     * Does nothing here, unlike the real buffer, whose close releases its data.
     */
    public void close() {}
}
