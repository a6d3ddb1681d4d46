/*
 * Stores two values that can be replaced through setters, and compares pairs by their values, with
 * either value allowed to be null.
 */
package com.quavetor;

import java.util.Objects;

/**
 * Holds two elements. Elements stay mutable after construction.
 */
public class Pair<type1,type2> {
    //Data Fields
    private type1 first;
    private type2 second;

    //Constructors
    public Pair(type1 first, type2 second){
        this.first=first;
        this.second=second;
    }

    //Getters and setters
    public type1 getFirst() {
        return first;
    }

    public void setFirst(type1 first) {
        this.first = first;
    }

    public type2 getSecond() {
        return second;
    }

    public void setSecond(type2 second) {
        this.second = second;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Comparing runtime classes means an instance of a subclass never equals a plain Pair.
        if (obj == null || getClass() != obj.getClass())
            return false;
        Pair<?,?> other = (Pair<?,?>) obj;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        // The hash follows both values, so calling a setter on a pair used as a map key or set
        // element leaves it under its old hash.
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
