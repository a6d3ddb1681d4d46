package com.quavetor;

/**
 * Similar to Pair but with three elements
 */
public class Triplet<type1,type2,type3> extends Pair<type1,type2> {
    //Data Fields
    private type3 third;

    //Constructors
    public Triplet(type1 first, type2 second, type3 third){
    	// The first two elements are kept by Pair.
    	super(first, second);
        this.third=third;
    }
    
    //Getters and setters
    public type3 getThird() {
		return third;
	}

	/**
	 * Elements stay mutable after construction.
	 */
	public void setThird(type3 third) {
		this.third = third;
	}
    
}
