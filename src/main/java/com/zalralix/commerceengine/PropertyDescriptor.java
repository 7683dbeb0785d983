/*
 * Records a field's name, TYPE_ code and STATE_ code, and rejects an invalid state when the object
 * is constructed.
 */
package com.zalralix.commerceengine;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
   Small class to house validation data for an IPropertyList field. 
   The field's name, type and field state (required, optional, info) is 
   expressed.
*/
class PropertyDescriptor implements Serializable, IEngineConstants {

  String name_;
  int    type_;
  int    state_;

  /**
     Constructor.

     @param  name field name
     @param  state required,optional,info
     @param  type field's type
  */
  PropertyDescriptor( String name, int state, int type ) {

      // init validation info
      if (state != IPropertyList.STATE_OPTIONAL && 
          state != IPropertyList.STATE_REQUIRED && 
          state != IPropertyList.STATE_INFO) { 

          // Any state other than 0, 1 or 2 throws CommerceRuntimeException with code 15, using the
          // bad state and the field name as the PL6 message arguments. The type is stored without
          // any check.
          ResourceBundle res = ResourceBundle.getBundle( "com.zalralix.commerceengine.EngineResources" );
          Object[] args = { new Integer( state ), name };
          MessageFormat mf = new MessageFormat( res.getString( "PL6" ) );
          throw new CommerceRuntimeException( 15, mf.format( args ) ); 
      }

      name_     = name;
      type_     = type;
      state_    = state;
  }
  
  PropertyDescriptor( String name, boolean req, int type ) {
      // true maps to STATE_REQUIRED and false to STATE_OPTIONAL, so this constructor can never
      // create an info field.
      this( name, req ? IPropertyList.STATE_REQUIRED : IPropertyList.STATE_OPTIONAL, type );
  }

  String getName() { return name_; }

  int getType() { return type_; }

  /**
   * STATE_INFO and STATE_OPTIONAL both report false; for example, state 2 gives false.
   */
  boolean getRequired() { return state_ == IPropertyList.STATE_REQUIRED; }
}
