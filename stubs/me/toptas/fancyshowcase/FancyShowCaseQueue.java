/*
 * Stand-in for the showcase library's queue: it shows its overlays one at a time, each after the
 * one before it is dismissed.
 */
package me.toptas.fancyshowcase;

import java.util.LinkedList;
import java.util.Queue;

public class FancyShowCaseQueue {
    private final Queue<FancyShowCaseView> views = new LinkedList<>();

    public FancyShowCaseQueue add(FancyShowCaseView view) {
        views.add(view);
        return this;
    }

    public void show() {
        FancyShowCaseView next = views.poll();
        if (next != null) {
            next.show(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            });
        }
    }
}
