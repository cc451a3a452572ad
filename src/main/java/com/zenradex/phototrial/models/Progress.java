/*
 * Tracks user progress: points, exchanges and per-lesson statistics. getAllStatistics lazily
 * reorders the statistics to follow the course's lesson order, using the shared
 * AppManager.IsStatSorted flag as a cache marker. setStatistics clears that flag so the next read
 * sorts again.
 */
package com.zenradex.phototrial.models;

import com.zenradex.phototrial.AppManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Progress {
    private List<Exchanges> exchanges;
    private List<Statistic> statistics;
    private int points;

    public Progress() {
        this.setExchanges(new ArrayList<Exchanges>());
        this.setStatistics(new ArrayList<Statistic>());
        this.points = 0;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public List<Statistic> getAllStatistics() {
        // The flag is static on AppManager, so it is shared by all Progress instances.
        if (!AppManager.IsStatSorted) {
            Map<Integer, Statistic> index = new TreeMap<Integer, Statistic>();
            List<Lesson> allLessons = new ArrayList<>();
            // Flattens the lessons of every module into one list; a lesson's position k in it
            // becomes its sort key.
            for (int i = 0; i < AppManager.getInstance().getCourse().getAllModules().size(); i++) {
                for (int j = 0; j < AppManager.getInstance().getCourse().getModule(i).getAllLessons().size(); j++) {
                    allLessons.add(AppManager.getInstance().getCourse().getModule(i).getLesson(j));
                }
            }
            for (Statistic statistic : statistics) {
                int k = 0;
                for (Lesson allLesson : allLessons) {
                    if (statistic.getLessonId() == allLesson.getId()) {
                        // Example: lessons with ids 7, 3, 9 give keys 0, 1, 2, so a stat for
                        // lesson 9 sorts last. Stats with no matching lesson are dropped, and two
                        // stats for the same lesson share a key, so only the later one stays.
                        index.put(k, statistic);
                    }
                    k++;
                }
            }

            List<Statistic> temp = new ArrayList<>();
            Set<Map.Entry<Integer, Statistic>> set = index.entrySet();
            Iterator<Map.Entry<Integer, Statistic>> i = set.iterator();
            while (i.hasNext()) {
                Map.Entry<Integer, Statistic> me = i.next();
                temp.add(me.getValue());
            }
            this.statistics = temp;
            // The sorted list replaces the field, so a later addStatistic appends to the end and
            // is returned unsorted until setStatistics clears the flag.
            AppManager.IsStatSorted = true;
        }
        return statistics;
    }

    public void setStatistics(List<Statistic> stats) {
        AppManager.IsStatSorted = false;
        this.statistics = stats;
    }

    public List<Exchanges> getAllExchanges() {
        return this.exchanges;
    }

    public Exchanges getExchange(int index) {
        return exchanges.get(index);
    }

    public void addExchange(Exchanges exchange) {
        this.exchanges.add(exchange);
    }

    public void setExchanges(List<Exchanges> ex) {
        this.exchanges = ex;
    }

    public void addStatistic(Statistic stat) {
        this.statistics.add(stat);
    }

    public Statistic getStatistic(int index) {
        return this.statistics.get(index);
    }
}
