package com.norletor.bindings.whiteboard.tools;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletor.bindings.cwbdocument.HighlighterType;
import com.norletor.bindings.smartgraphictypes.ColorConversion;
import com.norletor.bindings.smartgraphictypes.ColorF;

/**
 * Pen settings. The float channels in _cf are worked out once, in each constructor, from either
 * _color or the highlighter type.
 */
public class PenProperties implements ToolProperties, Parcelable {
	/** Ordinal for a regular pen. */
	public static final int REGULAR_PEN = 0;
	
	/** Ordinal for a calligraphic pen. */
	public static final int CALLIGRAPHIC_PEN = 1;
	
	/** Pen has regular behaviour. */
	public static final int REGULAR_BEHAVIOUR = 0;
	
	/** Pen has text recognition behaviour. */
	public static final int TEXT_RECOGNITION_BEHAVIOUR = 1;
	
	/** Initializer for highlighter alpha */
	public static int DEFAULT_HIGHLIGHTER_OPACITY = 128;
	
	/** Initializer for highlighter thickness */
	public static float DEFAULT_HIGHLIGHTER_WIDTH = 30;

	private int _penType;
	private int _penBehaviour;
	private int _color = 0xff000000;
	private float _thickness = 6.0f;
	HighlighterType _highlighterType = HighlighterType.None;
	/**
	 * Every constructor must set this, because the getRed/getGreen/getBlue/getAlpha getters read
	 * it without a null check.
	 */
	private ColorF _cf;
	
	/**
	 * Default constructor.
	 */
	public PenProperties() {
		// The default 0xff000000 is opaque black, which gives alpha 1.0.
		_cf = ColorConversion.parseColorToFloats(_color);
	}
	
	/**
	 * Full constructor.
	 * 
	 * @param penType
	 * @param penBehaviour
	 * @param color
	 * @param thickness
	 */
	public PenProperties(int penType, int penBehaviour, int color, float thickness) {

		_penType = penType;
		// An out-of-range type falls back to a regular pen. For example, 5 becomes REGULAR_PEN.
		// Behaviour is clamped the same way below.
		if ( _penType < REGULAR_PEN || _penType > CALLIGRAPHIC_PEN)
			_penType = REGULAR_PEN;
		
		_penBehaviour = penBehaviour;
		if ( _penBehaviour < REGULAR_BEHAVIOUR || _penBehaviour > TEXT_RECOGNITION_BEHAVIOUR )
			_penBehaviour = REGULAR_BEHAVIOUR;
		
		_color = color;
		// Thickness is stored as given, with no range check.
		_thickness = thickness;		
		_cf = ColorConversion.parseColorToFloats(_color);
	}
	
	/**
	 * Three arg constructor - regular behaviour.
	 * 
	 * @param penType
	 * @param color
	 * @param thickness
	 */
	public PenProperties(int penType, int color, float thickness) {
		this(penType, REGULAR_BEHAVIOUR, color, thickness);
	}
	
	/**
	 * Create a highlighter with the specified color.
	 * 
	 * @param highlighterType
	 */
	public PenProperties(HighlighterType highlighterType) {
		this(highlighterType, DEFAULT_HIGHLIGHTER_WIDTH);
	}
	
	/**
	 * Create a highlighter with the specified color and thickness.
	 * 
	 * @param highlighterType
	 * @param thickness
	 */
	public PenProperties(HighlighterType highlighterType, float thickness) {
		// _color and _penType keep their defaults here. Only the float channels reflect the
		// highlighter: its opaque color plus DEFAULT_HIGHLIGHTER_OPACITY, so getAlpha() ≈ 0.502
		// while getColor() stays 0xff000000.
		_highlighterType = highlighterType;
		_thickness = thickness;
		_cf = ColorConversion.parseColorToFloats(highlighterType.getOpaqueColor(), DEFAULT_HIGHLIGHTER_OPACITY);
	}
	
	/**
	 * Parcelable constructor.
	 * 
	 * @param in
	 */
	protected PenProperties(Parcel in) {
		// Reads must follow the exact order used by writeToParcel.
		_penType = in.readInt();
		_color = in.readInt();
		_thickness = in.readFloat();

		_highlighterType = HighlighterType.parseInt(in.readInt());
		
		// _cf is not parcelled. It is rebuilt here by the same rule the constructors use.
		if ( _highlighterType == HighlighterType.None)
			_cf = ColorConversion.parseColorToFloats(_color);
		else {
			_cf = ColorConversion.parseColorToFloats(_highlighterType.getOpaqueColor(), DEFAULT_HIGHLIGHTER_OPACITY);
		}
		
		// Older parcels may not contain the pen behaviour
		if ( in.dataAvail() > 0) {
			// Behaviour is written last, so a parcel without it still reads correctly up to this
			// point. Unlike the full constructor, this value is not clamped.
			_penBehaviour = in.readInt();
		}
		else {
			_penBehaviour = REGULAR_BEHAVIOUR;
		}
	}

	/**
	 * Returns the default pen type. See {@link #REGULAR_PEN}, {@link #CALLIGRAPHIC_PEN}.
	 */
	public int getPenType() {
		return _penType;
	}
	
	public int getPenBehaviour() {
		return _penBehaviour;
	}
	
	/**
	 * Returns the type of default highlighter.
	 */
	public HighlighterType getHighlighterType() {
		return _highlighterType;
	}
	
	/**
	 * Returns the default color.
	 * 
	 * @return color.
	 */
	public int getColor() {
		return _color;
	}
	
	/**
	 * Returns the red component of the default pen color.
	 * 
	 * @return a value from 0.0 -> 1.0
	 */
	public float getRed() {
		return _cf.red;
	}

	/**
	 * Returns the green component of the default pen color.
	 * 
	 * @return a value from 0.0 -> 1.0
	 */
	public float getGreen() {
		return _cf.green;
	}
	
	/**
	 * Returns the blue component of the default pen color.
	 * 
	 * @return a value from 0.0 -> 1.0
	 */
	public float getBlue() {
		return _cf.blue;
	}
	
	/**
	 * Returns the alpha component of the default pen color.
	 * 
	 * @return a value from 0.0 -> 1.0
	 */
	public float getAlpha() {
		return _cf.alpha;
	}
	/**
	 * Returns the default pen thickness.
	 * 
	 * @return the thickness.
	 */
	public float getThickness() {
		return _thickness;
	}

	@Override
	public String toString() {
		return String.format("PenProperties{penType=%d, penBehaviour=%d, color=|%#x|, thickness=%f, highlighterType=%s", 
				_penType, 
				_penBehaviour,
				_color, 
				_thickness,
				_highlighterType.toString());
	}
	
	/**
	 * Uses the same five fields as equals. _cf is left out because it is derived from them.
	 */
	@Override
	public int hashCode() {
		int result = 7 * 31 + _penType;
		result = 31 * result + _penBehaviour;
		result = 31 * result + _color;
		result = 31 * result + Float.valueOf(_thickness).hashCode();
		result = 31 * result + _highlighterType.hashCode();
		return result;
	}
	
	@Override
	public boolean equals(Object object2) {
		if ( this == object2 )
			return true;
		if ( object2 == null || (getClass() != object2.getClass()))
			return false;
		
		PenProperties that = (PenProperties)object2;
		if ( this._penType != that._penType )
			return false;
		if ( this._penBehaviour != that._penBehaviour)
			return false;
		if ( this._color != that._color )
			return false;
		if ( this._thickness != that._thickness )
			return false;
		// _cf is not compared, so two objects can be equal here yet differ in their float
		// channels.
		if ( this._highlighterType != that._highlighterType )
			return false;
		
		return true;
	}

	public static final Creator<PenProperties> CREATOR = new Creator<PenProperties>() {
		@Override
		public PenProperties createFromParcel(Parcel in) {
			return new PenProperties(in);
		}
	
		@Override
		public PenProperties[] newArray(int size) {
			return new PenProperties[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The field order is the parcel format. New fields must go after _penBehaviour, because
		// the reader uses dataAvail() to detect trailing fields.
		parcel.writeInt(_penType);
		parcel.writeInt(_color);
		parcel.writeFloat(_thickness);
		parcel.writeInt(_highlighterType.getValue());
		parcel.writeInt(_penBehaviour);
	}
}
