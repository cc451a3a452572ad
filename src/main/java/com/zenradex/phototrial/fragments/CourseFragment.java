/*
 * Leaderboard tab that shows the course ranking. Its view is a list whose adapter wraps the host
 * activity's lbList as that list stands when the view is built. Rows added to that list afterwards
 * appear only when the tab's view is created again.
 */
package com.zenradex.phototrial.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenradex.phototrial.R;
import com.zenradex.phototrial.activities.LeaderboardPageActivity;
import com.zenradex.phototrial.adapters.LeaderBoardAdapter;

/**
 * The "This Course" tab: the course leaderboard, LeaderboardPageActivity.lbList. The activity
 * rebuilds its tabs once the list is loaded, so the list is read each time the view is created.
 */
public class CourseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leaderboard, container, false);
        // The cast needs the host to be a LeaderboardPageActivity. Any other host throws
        // ClassCastException here.
        LeaderboardPageActivity activity = (LeaderboardPageActivity) getActivity();
        ListView listView = (ListView) view.findViewById(R.id.list);
        // The adapter gets the activity's list itself, not a copy taken at this moment.
        listView.setAdapter(new LeaderBoardAdapter(activity, activity.lbList));
        return view;
    }
}
