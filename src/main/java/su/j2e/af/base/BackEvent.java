package su.j2e.af.base;

public interface BackEvent {

    /**
     * Consumers are asked in the order added, and the first that returns true keeps the rest from
     * being asked.
     */
    interface Consumer {
        /**
         * True keeps the BACK key from the activity.
         */
        boolean onBackPressed();
    }

    interface Source {
        boolean add(Consumer consumer);
    }
}
