package com.selletec.flexicash.ViewModel.mainactivity.navigation;

import android.app.Activity;
import android.content.Context;

import com.selletec.flexicash.ViewModel.mainactivity.category.CategoryItem;

/**
 * Contract between the quiz presenter and the home page.
 */
public interface MainContract {

    interface MainView {
        void setProgress();
        void hideProgress();
        void showEmptyState();
        /**
         * The two counts come first, then the answer, then the question. Swapping the two strings
         * compiles.
         */
        void showMessage(int correctCount, int wrongCount, String correctAnswer, String question);
        void openItem(CategoryItem item);
        /**
         * Receives the countdown seconds and the "Game Over" text.
         */
        void showData(Object data);
        void showDialog(String title, String description);
        void updateCounts(int correctCount, int wrongCount);
        void clearData();
        void showAlert(String title, String description);
        Context getContext();
        Activity getActivity();
        void refresh();
    }
}
