/*
 * Describes query options: page, sort key, sort direction and an optional tag filter. Constraint
 * has no setters, so its values are fixed when Builder.build creates it or come from the shared
 * default instance.
 */
package com.dalvomex.social.entity;

import org.json.JSONObject;

public class Constraint {

    public static final int SORT_BY_USER_ID = 0;
    public static final int SORT_BY_TIME    = 1;

    private int     page;
    private int     sort;
    private boolean asc;
    private JSONObject tags;

    /**
     * The shared default is page 0, sorted by time, descending, with no tag filter.
     * defaultConstraint returns this same instance on every call.
     */
    private static Constraint DEFAULT_CONSTRAINT = new Constraint(0, Constraint.SORT_BY_TIME, false, null);

    private Constraint(int page, int sort, boolean asc, JSONObject tags) {
        this.page = page;
        this.sort = sort;
        this.asc = asc;
        this.tags = tags;
    }

    public int getPage() {
        return page;
    }

    public int getSort() {
        return sort;
    }

    public boolean isAsc() {
        return asc;
    }

    public JSONObject getTags() {
        return tags;
    }

    public static Constraint defaultConstraint() {
        return DEFAULT_CONSTRAINT;
    }

    /**
     * Builder fields start at Java defaults, so a fresh builder gives page 0, sort 0
     * (SORT_BY_USER_ID) and asc false. That differs from the default constraint's time sort.
     */
    public static class Builder {
        private int     page;
        private int     sort;
        private boolean asc;
        private JSONObject tags;

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * The page value is stored as given, with no range check.
         */
        public Builder page(int page) {
            this.page = page;
            return this;
        }

        public Builder orderByTime() {
            sort = Constraint.SORT_BY_TIME;
            return this;
        }

        public Builder orderByUserId() {
            sort = Constraint.SORT_BY_USER_ID;
            return this;
        }

        /**
         * asc and desc set the same flag, so whichever is called last wins.
         */
        public Builder asc() {
            asc = true;
            return this;
        }

        public Builder desc() {
            asc = false;
            return this;
        }

        /**
         * Only posts whose tags hold these keys and values; the latest query sends it.
         */
        public Builder tags(JSONObject tags) {
            this.tags = tags;
            return this;
        }

        public Constraint build() {
            return new Constraint(page, sort, asc, tags);
        }
    }
}
