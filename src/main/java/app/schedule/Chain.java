/*
 * Tracks a growing list of search options, each a Step holding a copied Probe and a link index,
 * and keeps current at the best option not marked used, or -1 when none is left. addOption may
 * promote the new option, markUsed rescans when the current one is used up, and unmarkUsed lets a
 * freed option win back current. Adding compares probes with compareHolders, rescans compare steps
 * with compareEntries; a result of -1 makes the first argument win.
 */
package app.schedule;

import app.core.Comparators;
import java.util.ArrayList;
import java.util.List;

public class Chain {
    // The options added to this chain.
    public List<Step> options;
    // Index of the best unused option, or -1.
    public int current;
    // Indexes of options that are used.
    public List<Integer> used;

    // Starts with no current option.
    public Chain() {
        current = -1;
        options = new ArrayList<Step>();
        used = new ArrayList<Integer>();
    }

    private int rankAgainstCurrent(int index) {
        Step currentStep = currentOption();

        return Comparators.compareEntries(optionAt(index), currentStep);
    }

    private int compareToCurrent(Probe probe) {
        Step currentStep = currentOption();

        return Comparators.compareHolders(probe, currentStep.state);
    }

    // Adds an option and makes it current if it ranks better.
    public int addOption(Probe option, int link) {
        Step newEntry;

        newEntry = new Step(option, link);
        options.add(newEntry);

        // Short-circuit order matters: with current at -1, compareToCurrent would throw on index
        // -1.
        if (current == -1 || compareToCurrent(option) == -1)
            current = options.size() - 1;
        return options.size() - 1;
    }

    public void markUsed(int index) {
        if (used.contains(index)) {
            return;
        }
        used.add(index);
        if(options.size() == used.size())
        {
            current = -1;
        } else if(index == current) {
            current = -1;

            // The rescan starts from -1, so the first unused option is taken, then each later one
            // replaces it only if it compares -1.
            for (int walk = 0; walk < options.size(); walk++) {
                if (isUnused(walk) &&
                        (current == -1 || rankAgainstCurrent(walk) == -1)) {
                    current = walk;
                }
            }
        }
    }

    public void unmarkUsed(int index) {
        if(used.contains(index)) {
            // indexOf is needed because remove(int) removes by position, not by value.
            used.remove(used.indexOf(index));
        } else {
            return;
        }
        if((current == -1 || rankAgainstCurrent(index) == -1)) {
            current = index;
        }
    }

    public Step optionAt(int index) {
        return options.get(index);
    }

    public boolean isUnused(int index) {
        return !used.contains(index);
    }

    /**
     * With current at -1 the list lookup throws, so callers check current first.
     */
    public Step currentOption() {
        return optionAt(current);
    }
}
