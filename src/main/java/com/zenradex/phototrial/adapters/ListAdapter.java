/*
 * Lists the lessons of one course module, chosen by the "module_position" extra of the hosting
 * activity's intent, or the first module when there are no extras. Each row is inflated fresh as a
 * quiz row for type "1" or as a lesson row otherwise, then filled from the lesson's progress and
 * state flags. List selection is disabled for every row. Allowed lessons get a click listener on
 * their inner layout that calls onLessonClick on the hosting activity. The constructor casts that
 * activity to onListItemClickListener, so it must implement that interface.
 */
package com.zenradex.phototrial.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.enums.Font;
import com.zenradex.phototrial.models.Lesson;

import java.util.List;

public class ListAdapter extends BaseAdapter {
    private List<Lesson> lessons;
    private Activity activity;
    /**
     * Stays 0 when the intent has no extras.
     */
    private int modulePosition = 0;
    onListItemClickListener listItemClickEvent;

    public ListAdapter(Activity activity) {
        this.activity = activity;
        Bundle bundle = this.activity.getIntent().getExtras();
        if (bundle != null) {
            modulePosition = bundle.getInt("module_position");
        }
        lessons = AppManager.getInstance().getCourse().getAllModules().get(modulePosition).getAllLessons();
        // The cast throws ClassCastException if the activity does not implement
        // onListItemClickListener.
        listItemClickEvent=(onListItemClickListener)this.activity;
    }

    public int getCount() {
        return lessons.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are disabled in the list, so taps reach only the listeners set on their inner layouts.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        LayoutInflater lInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Lesson lesson = lessons.get(position);
        // The position is stored on the lesson as a string; initLesson parses it back for the row
        // label.
        lesson.setIndex("" + position);

        // Type "1" marks a quiz; any other type value is shown as a lesson.
        if (lesson.getType().contentEquals("1")) {
            view = lInflater.inflate(R.layout.item_quiz, null);
            initQuiz(view, lesson);
        } else {
            view = lInflater.inflate(R.layout.item_lesson, null);
            initLesson(view, lesson);
        }

        return view;
    }

    void initLesson(View view, final Lesson lesson) {
        LinearLayout lessonLayout = (LinearLayout) view.findViewById(R.id.lesson);
        TextView lessonCount = (TextView) view.findViewById(R.id.lesson_count);
        TextView twQuestion = (TextView) view.findViewById(R.id.twQuestion);
        TextView twVideo = (TextView) view.findViewById(R.id.twVideo);
        TextView twTime = (TextView) view.findViewById(R.id.twTime);
        ProgressBar pBar = (ProgressBar) view.findViewById(R.id.progressBarTop);
        ImageView icLock = (ImageView) view.findViewById(R.id.icLock);

        int index = (Integer.parseInt(lesson.getIndex()) + 1);
        // Example: position 0 in a module of 5 lessons shows "Lesson 1 of 4", since the total is
        // the list size minus one.
        lessonCount.setText("Lesson " + index + " of " + (lessons.size() - 1));
        lessonCount.setTypeface(Font.DEFAULT.getTypeFace(), Typeface.BOLD);

        twQuestion.setText(lesson.getName());
        twQuestion.setTypeface(Font.DEFAULT.getTypeFace(), Typeface.BOLD);

        twTime.setText(lesson.getVideoTime());
        twTime.setTypeface(Font.DEFAULT.getTypeFace());

        // Progress is shown only for a started lesson above 0 percent, and the value is cast to
        // int.
        if (lesson.getIsStarted() && lesson.getPercent() > 0) {
            pBar.setProgress((int) lesson.getPercent());
            pBar.setVisibility(View.VISIBLE);
        }

        if (lesson.getIsFinished()) {
            lessonLayout.setBackgroundResource(R.drawable.course_item_green);
        }

        // Checked after finished, so a lesson that is both finished and current shows the blue
        // current background.
        if (lesson.getIsCurrent()) {
            lessonLayout.setBackgroundResource(R.drawable.course_item_blue);
            pBar.setProgressDrawable(view.getResources().getDrawable(R.drawable.lessons_bg_green));
            pBar.setVisibility(View.VISIBLE);
        }

        // Lessons that are not allowed keep their default colors and the lock icon, and get no
        // click listener.
        if (lesson.getIsAllowed()) {
            int ableColor = activity.getResources().getColor(R.color.lesson_able);
            twQuestion.setTextColor(ableColor);
            twTime.setTextColor(ableColor);
            twVideo.setTextColor(ableColor);
            twVideo.setTypeface(Font.DEFAULT.getTypeFace());

            lessonCount.setTextColor(activity.getResources().getColor(R.color.lesson_count));
            icLock.setVisibility(View.GONE);
            lessonLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                listItemClickEvent.onLessonClick(lesson);
                }
            });
        }
    }

    /**
     * The hosting activity implements this to open the chosen lesson.
     */
    public interface onListItemClickListener {
        public abstract void onLessonClick(Lesson lesson);
    }

    /**
     * Fills a quiz row the same way as initLesson. The question count comes from the size of the
     * lesson's quiz list, and allowed quizzes also switch to the active quiz image.
     */
    void initQuiz(View view, final Lesson lesson) {
        ImageView imageViewQuestion = (ImageView) view.findViewById(R.id.imageViewQuestion);
        LinearLayout lessonQuizLayout = (LinearLayout) view.findViewById(R.id.quiz_lesson);
        TextView twQuestion = (TextView) view.findViewById(R.id.twQuestion_quiz);
        TextView twQuestionCount = (TextView) view.findViewById(R.id.twQuestionCount);
        ProgressBar pBar = (ProgressBar) view.findViewById(R.id.progressBarTop);
        ImageView icLock = (ImageView) view.findViewById(R.id.icLock);

        twQuestion.setText(lesson.getName());
        twQuestion.setTypeface(Font.DEFAULT.getTypeFace(), Typeface.BOLD);
        twQuestionCount.setText(lesson.getAllQuizzes().size() + " questions");
        twQuestionCount.setTypeface(Font.DEFAULT.getTypeFace(), Typeface.BOLD);

        if (lesson.getIsStarted() && lesson.getPercent() > 0) {
            pBar.setProgress((int) lesson.getPercent());
            pBar.setVisibility(View.VISIBLE);
        }

        if (lesson.getIsFinished()) {
            lessonQuizLayout.setBackgroundResource(R.drawable.course_item_green);
        }
        if (lesson.getIsCurrent()) {
            lessonQuizLayout.setBackgroundResource(R.drawable.course_item_blue);
            pBar.setProgressDrawable(view.getResources().getDrawable(R.drawable.lessons_bg_green));
            pBar.setVisibility(View.VISIBLE);
        }
        if (lesson.getIsAllowed()) {
            imageViewQuestion.setImageResource(R.drawable.quiz_active);
            int ableColor = activity.getResources().getColor(R.color.lesson_able);
            twQuestion.setTextColor(ableColor);
            twQuestionCount.setTextColor(ableColor);
            icLock.setVisibility(View.GONE);
            lessonQuizLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listItemClickEvent.onLessonClick(lesson);
                }
            });
        }
    }
}
