package com.quavetor;

/**
 * Similar to Pair but with four elements
 */
public class Quadruplet<type1,type2,type3,type4> extends Triplet<type1,type2,type3> {
    //Data Fields
    private type4 fourth;

    //Constructors
    public Quadruplet(type1 first, type2 second, type3 third, type4 fourth){
    	// The first three elements are kept by Triplet.
    	super(first, second, third);
        this.fourth=fourth;
    }
    
    //Getters and setters
    public type4 getFourth() {
		return fourth;
	}

	/**
	 * Replaces only the fourth element. The first three are set through Triplet and Pair.
	 */
	public void setFourth(type4 fourth) {
		this.fourth = fourth;
	}
    
}
