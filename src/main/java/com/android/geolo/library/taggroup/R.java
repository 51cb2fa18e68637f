package com.android.geolo.library.taggroup;

public final class R {
	public static final class attr {
		public static final int tagGroupStyle = 2130903616;
		public static final int atg_backgroundColor = 2130903086;
		public static final int atg_borderColor = 2130903087;
		public static final int atg_textColor = 2130903101;
		public static final int atg_checkedBackgroundColor = 2130903089;
		public static final int atg_checkedBorderColor = 2130903090;
		public static final int atg_checkedTextColor = 2130903092;
		public static final int atg_pressedBackgroundColor = 2130903100;
		public static final int atg_dashBorderColor = 2130903093;
		public static final int atg_horizontalSpacing = 2130903095;
		public static final int atg_verticalSpacing = 2130903104;
		public static final int atg_horizontalPadding = 2130903094;
		public static final int atg_verticalPadding = 2130903103;
		public static final int atg_inputHint = 2130903096;
		public static final int atg_inputHintColor = 2130903097;
		public static final int atg_inputTextColor = 2130903098;
		public static final int atg_borderStrokeWidth = 2130903088;
		public static final int atg_textSize = 2130903102;
		public static final int atg_checkedMarkerColor= 2130903091;
		public static final int atg_modleStyle= 2130903099;

		private attr() {}
	}

	public static final class styleable {
		public static final int[] GeoloTagGroup = {
				R.attr.atg_backgroundColor,
				R.attr.atg_borderColor,
				R.attr.atg_borderStrokeWidth,
				R.attr.atg_checkedBackgroundColor,
				R.attr.atg_checkedBorderColor,
				R.attr.atg_checkedMarkerColor,
				R.attr.atg_checkedTextColor,
				R.attr.atg_dashBorderColor,
				R.attr.atg_horizontalPadding,
				R.attr.atg_horizontalSpacing,
				R.attr.atg_inputHint,
				R.attr.atg_inputHintColor,
				R.attr.atg_inputTextColor,
				R.attr.atg_modleStyle,
				R.attr.atg_pressedBackgroundColor,
				R.attr.atg_textColor,
				R.attr.atg_textSize,
				R.attr.atg_verticalPadding,
				R.attr.atg_verticalSpacing,
		};
		public static final int GeoloTagGroup_atg_backgroundColor = 0;
		public static final int GeoloTagGroup_atg_borderColor = 1;
		public static final int GeoloTagGroup_atg_borderStrokeWidth = 2;
		public static final int GeoloTagGroup_atg_checkedBackgroundColor = 3;
		public static final int GeoloTagGroup_atg_checkedBorderColor = 4;
		public static final int GeoloTagGroup_atg_checkedMarkerColor = 5;
		public static final int GeoloTagGroup_atg_checkedTextColor = 6;
		public static final int GeoloTagGroup_atg_dashBorderColor = 7;
		public static final int GeoloTagGroup_atg_horizontalPadding = 8;
		public static final int GeoloTagGroup_atg_horizontalSpacing = 9;
		public static final int GeoloTagGroup_atg_inputHint = 10;
		public static final int GeoloTagGroup_atg_inputHintColor = 11;
		public static final int GeoloTagGroup_atg_inputTextColor = 12;
		public static final int GeoloTagGroup_atg_modleStyle = 13;
		public static final int GeoloTagGroup_atg_pressedBackgroundColor = 14;
		public static final int GeoloTagGroup_atg_textColor = 15;
		public static final int GeoloTagGroup_atg_textSize = 16;
		public static final int GeoloTagGroup_atg_verticalPadding = 17;
		public static final int GeoloTagGroup_atg_verticalSpacing = 18;
		public static final int[] Themes = {
				R.attr.tagGroupStyle
		};
		public static final int Themes_tagGroupStyle = 0;

		private styleable() {}
	}

	public static final class string {
		public static final int add_tag = 2131755037;

		private string() {}
	}

	public static final class style {
		public static final int TagGroup_Large = 2131820786;
		public static final int TagGroup_Small = 2131820787;
		public static final int TagGroup_Beauty_Red_Inverse = 2131820785;
		public static final int TagGroup_Beauty_Red = 2131820784;
		public static final int TagGroup = 2131820783;

		private style() {}
	}

	public static final class id {
		public static final int radio = 2131296634;
		public static final int multi_select = 2131296563;
		public static final int append = 2131296325;
		public static final int normal = 2131296569;

		private id() {}
	}

	private R() {}
}
