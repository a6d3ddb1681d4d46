/*
 * Light counterpart of the dark theme. It keeps the same layering of defaults, with FlatLightLaf
 * replacing the dark base set, so the shared colour, common, OS and compact classes apply on top
 * of light values. It keeps its own registered name and layout style, so both themes can be
 * installed by name.
 */
package com.quavetor.gui.themes;

import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.FlatLightLaf;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.LayoutStyle;

public class DanteThemeLightLaf extends FlatLightLaf{

	private static final long serialVersionUID = 6935368685108364971L;

	public static final String NAME = "DanteLightLaf";
    
    /**
     * A single stateless instance is returned by every getLayoutStyle call.
     */
    private static final DanteLayoutStyle DANTE_LAYOUT_STYLE = new DanteLayoutStyle();

    public static boolean setup() {
      return setup( new DanteThemeLightLaf() );
    }

	public static void installLafInfo() {
		installLafInfo( NAME, DanteThemeLightLaf.class );
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected List<Class<?>> getLafClassesForDefaultsLoading() {
		ArrayList<Class<?>> lafClasses = new ArrayList<>();
		lafClasses.add( FlatLaf.class );
		lafClasses.add( FlatLightLaf.class );
		lafClasses.add( DanteLafColours.class ); // theme colour variables
		lafClasses.add( getClass() ); // then theme overriding properties
		lafClasses.add( DanteLaf.class ); // and then overriding properties that are common for all themes
		String osNameLower = System.getProperty( "os.name" ).toLowerCase();
		// Prefix tests on the lower-cased OS name choose at most one OS-specific set; for example
		// "mac os x" selects the Mac OS set.
		if( osNameLower.startsWith( "windows" ) )
			lafClasses.add( DanteLafWindows.class );
		else if( osNameLower.startsWith( "mac" ) )
			lafClasses.add( DanteLafMacOs.class );
		else if( osNameLower.startsWith( "linux" ) )
			lafClasses.add( DanteLafLinux.class );
	
		// Compact sets are added after every other set, so their values win over all earlier ones.
		// A missing property or any other value, such as "default", leaves them out.
		if( ThemeSelector.COMPACT_SCALE.equals( System.getProperty( ThemeSelector.UI_SCALING_PROPERTY ) ) ) {
			// add defaults for compact size
			lafClasses.add( DanteSizeCompactLaf.class );
			if( osNameLower.startsWith( "windows" ) )
				lafClasses.add( DanteSizeCompactLafWindows.class );
			else if( osNameLower.startsWith( "mac" ) )
				lafClasses.add( DanteSizeCompactLafMacOs.class );
			else if( osNameLower.startsWith( "linux" ) )
				lafClasses.add( DanteSizeCompactLafLinux.class );
		}

		return lafClasses;
	}

    @Override
    public LayoutStyle getLayoutStyle() {
    	return DANTE_LAYOUT_STYLE;
    }

    private static class DanteLayoutStyle extends LayoutStyle {

        @Override
        public int getPreferredGap( JComponent component1, JComponent component2, LayoutStyle.ComponentPlacement type, int i, Container container ) {
            // Related and unrecognised placements both get 8.
            switch( type ){
                case UNRELATED:
                    return 16;
                case RELATED:
                    return 8;
                case INDENT:
                    return 12;
                default:
                    return 8;
            }
        }

        @Override
        public int getContainerGap( JComponent jc, int i, Container container ) {
            return 16;
        }

    }

}
