/*
 * Message that carries one Long value on top of the type, subtype and timeout handled by its
 * parent.
 */
package com.quavetor.conmon.quavetor;

/**
 * Uint32 generic control.
 */
public class Uint32Control extends QuavetorMessage
{
    /**
     * Null until setValue is called, so getValue may return null.
     */
    private Long mValue;
    
    public Uint32Control(int type, int subtype, long timeout)
    {
        super(type, subtype, timeout);
    }
    
    public void setValue(Long value)
    {
        mValue = value;
    }
    
    public Long getValue()
    {
        return mValue;
    }
}
