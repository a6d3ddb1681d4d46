/*
 * Model component holding interface flags, a mode index and an unmodifiable list of Interface
 * entries. copy builds fresh Interface objects from another IInterfaces, while setInterfaces wraps
 * a list it is given. Readers get the list by index or whole.
 */
package com.quavetor.conmon.model;

import com.quavetor.conmon.quavetor.IQuavetorMessageConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Interfaces extends Component implements IConmonModel.IInterfaces {

    private int mFlags;
    private int mMode;
    private List<IInterface> mInterfaces = Collections.emptyList();

    public Interfaces( Object parent ) {
        super( parent, 1 );
    }

    @Override
    public boolean isSwitchRedundancy() {
        // Bit 0x1 of the flags is the current redundancy setting and bit 0x2 the setting after
        // reboot; flags of 0x2 give false here and true from isSwitchRedundancyReboot.
        return ( mFlags & 1 ) != 0;
    }

    @Override
    public boolean isSwitchRedundancyReboot() {
        return ( mFlags & 2 ) != 0;
    }

    @Override
    public int getFlags() {
        return mFlags;
    }

    @Override
    public int getMode() {
        return mMode;
    }

    @Override
    public int numInterfaces() {
        return mInterfaces.size();
    }

    @Override
    public IInterface interfaceAtIndex( int interfaceIndex ) {
        return mInterfaces.get( interfaceIndex );
    }

    @Override
    protected void copy( IConmonModel.IComponent component ) {
        IConmonModel.IInterfaces interfaces = (IConmonModel.IInterfaces) component;    // type cast input to expected type
        mFlags = interfaces.getFlags();
        mMode = interfaces.getMode();

        // A source with no interfaces leaves the current list untouched rather than emptying it.
        if ( interfaces.numInterfaces() > 0 ) {
            List<IInterface> interfacesCopy = new ArrayList<>( interfaces.numInterfaces() );
            for ( int  i = 0; i < interfaces.numInterfaces(); ++i ) {
                IInterface iface = interfaces.interfaceAtIndex( i );
                // Null entries are dropped, so positions can shift: a source of [a, null, b]
                // yields two entries with b's copy at index 1.
                if ( iface != null ) {
                    Interface elem = new Interface();
                    elem.copy( iface );
                    interfacesCopy.add( elem );
                }
            }
            setInterfaces ( interfacesCopy );
        }
    }

    @Override
    public List<IInterface> getInterfaces() {
        return mInterfaces;
    }

    //
    // Setters.
    //

    public void setInterfaces( List<IInterface> interfacesList ) {
        // The stored list is a read-only view of the argument, so later changes made through the
        // caller's list still show through; a null argument becomes the shared empty list.
        mInterfaces = interfacesList != null ? Collections.unmodifiableList( interfacesList ) : Collections.emptyList();
    }

    @Override
    public String toString() {
        // mMode must be a valid index into INTERFACES_MODE_NAMES, or this throws
        // ArrayIndexOutOfBoundsException.
        return "flags=0x" + Integer.toHexString( mFlags )
                + " mode=" + mMode + "(" + IQuavetorMessageConstants.INTERFACES_MODE_NAMES[ mMode ] + ")"
                + " interfaces=" + mInterfaces;
    }

    public void setFlags( int flags ) {
        mFlags = flags;
    }

    public void setMode( int mode ) {
        mMode = mode;
    }

}
