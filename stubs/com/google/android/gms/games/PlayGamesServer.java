// A stand-in, not the real SDK: see the class comment and the README.
package com.google.android.gms.games;

import android.accounts.Account;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play Games servers: the game's published achievements (nothing is published
 * unless the app's tests publish it) and each account's progress on them.
 */
public final class PlayGamesServer
{
    static final int STATUS_OK = 0;
    static final int STATUS_NOT_SIGNED_IN = 4;
    static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;
    static final int STATUS_ACHIEVEMENT_NOT_INCREMENTAL = 3002;

    private static final class Definition
    {
        final String name;
        final String description;
        final int totalSteps;
        final boolean hidden;

        Definition(String name, String description, int totalSteps, boolean hidden)
        {
            this.name = name;
            this.description = description;
            this.totalSteps = totalSteps;
            this.hidden = hidden;
        }
    }

    private static final Map<String, Definition> s_published = new LinkedHashMap<String, Definition>();
    private static final Map<String, Map<String, Integer>> s_steps = new HashMap<String, Map<String, Integer>>();

    private PlayGamesServer() {}

    /** Publishes an achievement; totalSteps 0 makes it a plain (not incremental) one. */
    public static synchronized void publish(String id, String name, String description, int totalSteps, boolean hidden)
    {
        s_published.put(id, new Definition(name, description, totalSteps, hidden));
    }

    private static Map<String, Integer> progress(Account account)
    {
        Map<String, Integer> steps = s_steps.get(account.name);
        if (steps == null)
            s_steps.put(account.name, steps = new HashMap<String, Integer>());
        return steps;
    }

    static synchronized Status unlock(Account account, String id)
    {
        if (account == null)
            return new Status(STATUS_NOT_SIGNED_IN);
        Definition d = s_published.get(id);
        if (d == null)
            return new Status(STATUS_ACHIEVEMENT_UNKNOWN);
        progress(account).put(id, Math.max(1, d.totalSteps));
        return new Status(STATUS_OK);
    }

    static synchronized Status setSteps(Account account, String id, int steps)
    {
        if (account == null)
            return new Status(STATUS_NOT_SIGNED_IN);
        Definition d = s_published.get(id);
        if (d == null)
            return new Status(STATUS_ACHIEVEMENT_UNKNOWN);
        if (d.totalSteps == 0)
            return new Status(STATUS_ACHIEVEMENT_NOT_INCREMENTAL);
        Integer current = progress(account).get(id);
        progress(account).put(id, Math.min(d.totalSteps, Math.max(steps, current == null ? 0 : current)));
        return new Status(STATUS_OK);
    }

    static synchronized List<Achievement> load(Account account)
    {
        List<Achievement> list = new ArrayList<Achievement>();
        for (Map.Entry<String, Definition> e : s_published.entrySet())
        {
            final String id = e.getKey();
            final Definition d = e.getValue();
            Integer stepsDone = account == null ? null : progress(account).get(id);
            final int steps = stepsDone == null ? 0 : stepsDone;
            final boolean unlocked = steps >= Math.max(1, d.totalSteps);
            list.add(new Achievement() {
                public String getAchievementId() { return id; }
                public String getName() { return d.name; }
                public String getDescription() { return d.description; }
                public int getType() { return d.totalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD; }
                public int getCurrentSteps() { return steps; }
                public int getTotalSteps() { return d.totalSteps; }
                // A hidden achievement that has steps set stays hidden here until it is unlocked;
                // on Play Games, setting steps on a hidden achievement reveals it.
                public int getState() { return unlocked ? STATE_UNLOCKED : d.hidden ? STATE_HIDDEN : STATE_REVEALED; }
            });
        }
        return list;
    }
}
