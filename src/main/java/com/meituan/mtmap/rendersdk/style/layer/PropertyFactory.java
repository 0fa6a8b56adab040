/*
 * Builds PropertyValue objects that pair a style property key, such as "line-width", with a value
 * and a ValueType tag that says how the value is encoded. Every public factory either calls a
 * private helper or calls the PropertyValue constructor directly, so the tag is chosen here and
 * never by callers. Many properties come in two overloads: a typed one (float, boolean, @ColorInt
 * int, list or enum) and a String one that stores the same key tagged as an expression. Color ints
 * are turned into rgba text before they are wrapped. The nested enums supply the values for the
 * enum-tagged properties, and the class holds no state, so its methods can be called in any order.
 */
package com.meituan.mtmap.rendersdk.style.layer;

import android.graphics.Color;
import android.support.annotation.ColorInt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 生成PropertyValue的工厂类
 */
public final class PropertyFactory {

    private PropertyFactory() {
        // The private constructor already blocks normal instantiation; the throw also stops
        // instantiation through reflection that overrides the private access.
        throw new UnsupportedOperationException(
                "Utility classes should not be constructed.");
    }

    //region Helper-Method

    private static PropertyValue<Float> buildOfFloat(String propertyName, float value) {
        // Boxes the primitive into a Float and tags it Float; every scalar numeric property below,
        // such as opacity, width, radius or size, goes through here.
        return new PropertyValue<>(propertyName, value, PropertyValue.ValueType.Float);
    }

    private static PropertyValue<Boolean> buildOfBoolean(String propertyName, boolean value) {
        // Boolean counterpart of buildOfFloat, used by flags such as antialias, overlap, optional
        // and unique.
        return new PropertyValue<>(propertyName, value, PropertyValue.ValueType.Boolean);
    }

    private static PropertyValue<String> buildOfColor(String propertyName, @ColorInt int color) {
        // Color properties hold a String rather than the int: colorToRgbaString converts the int
        // first, and the result is tagged ColorStr, so all color setters share one encoding.
        return new PropertyValue<>(propertyName, colorToRgbaString(color), PropertyValue.ValueType.ColorStr);
    }

    private static PropertyValue<String> buildOfString(String propertyName, String value) {
        // Tags a literal string, such as an image or pattern name. buildOfExpress stores the same
        // Java type, so only this tag tells a literal apart from an expression.
        return new PropertyValue<>(propertyName, value, PropertyValue.ValueType.String);
    }

    private static PropertyValue<Map> buildOfMap(String propertyName, Map value) {
        // The raw Map is stored as given and tagged ColorMap; its key and value types are not
        // checked here. heatmapColor is the only caller.
        return new PropertyValue<>(propertyName, value, PropertyValue.ValueType.ColorMap);
    }

    private static PropertyValue<Map> buildOfLineGradient(String propertyName, Map value) {
        // Same raw Map shape as buildOfMap but tagged LineGradient, so a line gradient and a
        // heatmap color map are told apart by tag, not by content.
        return new PropertyValue<>(propertyName, value, PropertyValue.ValueType.LineGradient);
    }

    private static PropertyValue<List<Float>> buildOfFloats(String propertyName, List<Float> values, PropertyValue.ValueType valueType) {
        // The caller picks the tag: most list setters pass FloatArray, while lineDasharray passes
        // FloatList. The list reference is stored as given, with no length or null check.
        return new PropertyValue<>(propertyName, values, valueType);
    }

    private static PropertyValue<String> buildOfExpress(String propertyName, String value) {
        // All String overloads marked as expressions route through here, so a typed value and an
        // expression for the same key differ only in this tag.
        return new PropertyValue<>(propertyName, value, PropertyValue.ValueType.Express);
    }

    private static String colorToRgbaString(@ColorInt int value) {
        // Locale.US keeps the decimal separator a dot whatever the device locale is; a comma
        // locale would print the alpha as "0,501961". Color.red/green/blue/alpha pull each 8-bit
        // channel out of the ARGB int, and alpha is scaled to 0..1. Example: 0x80FF0000 gives red
        // 255, green 0, blue 0 and alpha 128/255f, which %f prints with six decimals as "rgba(255,
        // 0, 0, 0.501961)"; an opaque color ends in "1.000000".
        return String.format(
                Locale.US,
                "rgba(%d, %d, %d, %f)",
                Color.red(value),
                Color.green(value),
                Color.blue(value),
                Color.alpha(value) / 255f);
    }

    //endregion

    //region FILL
    public static PropertyValue<Boolean> fillAntialias(boolean value) {
        return buildOfBoolean("fill-antialias", value);
    }

    public static PropertyValue<Float> fillOpacity(float value) {
        return buildOfFloat("fill-opacity", value);
    }

    public static PropertyValue<String> fillColor(@ColorInt int color) {
        return buildOfColor("fill-color", color);
    }

    public static PropertyValue<List<Float>> fillTranslate(List<Float> value) {
        // Stored as given and tagged FloatArray, the same tag circleTranslate uses for its list.
        return buildOfFloats("fill-translate", value, PropertyValue.ValueType.FloatArray);
    }

    public static PropertyValue<PropertyFactory.TranslateAnchorType> fillTranslateAnchor(PropertyFactory.TranslateAnchorType value) {
        // Enum-valued properties skip the helpers and call the constructor with the EnumType tag,
        // so the value kept is the enum constant itself and not its name as a string.
        return new PropertyValue<>("fill-translate-anchor", value, PropertyValue.ValueType.EnumType);
    }

    public static PropertyValue<String> fillPattern(String value) {
        return buildOfString("fill-pattern", value);
    }

    //endregion FILL

    //region FILL_EXTRUSION
    public static PropertyValue<Float> fillExtrusionOpacity(float value) {
        return buildOfFloat("fill-extrusion-opacity", value);
    }

    public static PropertyValue<String> fillExtrusionColor(@ColorInt int color) {
        // Same rgba conversion as the other color setters; the outline and top-surface colors
        // below use it too.
        return buildOfColor("fill-extrusion-color", color);
    }

    public static PropertyValue<Float> fillExtrusionMinPitch(float value) {
        return buildOfFloat("fill-extrusion-min-pitch", value);
    }

    public static PropertyValue<Float> fillExtrusionHeight(float value) {
        return buildOfFloat("fill-extrusion-height", value);
    }

    public static PropertyValue<HeightUnit> fillExtrusionHeightUnit(HeightUnit value) {
        // The HeightUnit parameter limits the value to Meter or Pixel.
        return new PropertyValue<>("fill-extrusion-height-unit", value, PropertyValue.ValueType.EnumType);
    }

    public static PropertyValue<String> fillExtrusionOutlineColor(@ColorInt int color) {
        return buildOfColor("fill-extrusion-outline-color", color);
    }

    public static PropertyValue<String> fillExtrusionTopSurfaceColor(@ColorInt int color) {
        return buildOfColor("fill-extrusion-top-surface-color", color);
    }
    //endregion FILL_EXTRUSION

    //region LINE
    public static PropertyValue<LineCapType> lineCap(LineCapType value) {
        return new PropertyValue<>("line-cap", value, PropertyValue.ValueType.EnumType);
    }

    public static PropertyValue<LineJoinType> lineJoin(LineJoinType value) {
        return new PropertyValue<>("line-join", value, PropertyValue.ValueType.EnumType);
    }

    public static PropertyValue<Float> lineOpacity(float value) {
        return buildOfFloat("line-opacity", value);
    }

    public static PropertyValue<String> lineColor(@ColorInt int color) {
        return buildOfColor("line-color", color);
    }

    // 表达式属性
    public static PropertyValue<String> lineColor(String value) {
        // The String overload does not parse a color; it stores the text as an expression under
        // the same "line-color" key, so the two overloads write one property in two encodings.
        return buildOfExpress("line-color", value);
    }

    public static PropertyValue<Map> lineGradient(Map value) {
        // Uses the LineGradient tag rather than ColorMap, although heatmapColor also takes a raw
        // Map.
        return buildOfLineGradient("line-gradient",value);
    }

    public static PropertyValue<LineGradientType> lineGradientType(LineGradientType value){
        // Companion to lineGradient; the enum allows only Interval or Linear.
        return new PropertyValue<>("line-gradient-type",value,PropertyValue.ValueType.EnumType);
    }

    public static PropertyValue<Float> linePatternSpacing(float value) {
        return buildOfFloat("line-pattern-spacing", value);
    }

    public static PropertyValue<Float> lineDisplayPart(float value) {
        return buildOfFloat("line-display-part", value);
    }

    public static PropertyValue<Float> lineWidth(float value) {
        return buildOfFloat("line-width", value);
    }

    // 表达式属性
    public static PropertyValue<String> lineWidth(String value) {
        // Same "line-width" key as the float overload; this form holds expression text in place of
        // a number.
        return buildOfExpress("line-width", value);
    }

    public static PropertyValue<Float> lineHeight(float value) {
        return buildOfFloat("line-height", value);
    }

    public static PropertyValue<Float> lineOffset(float value) {
        return buildOfFloat("line-offset", value);
    }

    public static PropertyValue<Float> lineBlur(float value) {
        return buildOfFloat("line-blur", value);
    }

    public static PropertyValue<List<Float>> lineDasharray(List<Float> value) {
        // Unlike the other float-list setters, which use FloatArray, the dash list is tagged
        // FloatList.
        return buildOfFloats("line-dasharray", value, PropertyValue.ValueType.FloatList);
    }

    public static PropertyValue<String> linePattern(String value) {
        // Plain literal, tagged String and not Express.
        return buildOfString("line-pattern", value);
    }
    //endregion LINE

    //region MARKER
    public static PropertyValue<SymbolPlacementType> markerPlacement(SymbolPlacementType value) {
        return new PropertyValue<>("marker-placement", value, PropertyValue.ValueType.EnumType);
    }

    public static PropertyValue<Float> markerSpacing(float value) {
        return buildOfFloat("marker-spacing", value);
    }

    // 表达式属性
    public static PropertyValue<String> markerSpacing(String value) {
        // Expression form of "marker-spacing"; the float overload above writes the same key.
        return buildOfExpress("marker-spacing", value);
    }

    public static PropertyValue<Boolean> markerAvoidScreen(boolean value) {
        return buildOfBoolean("marker-avoid-screen", value);
    }

    public static PropertyValue<String> markerSortKey(String value) {
        // Tagged as a plain String even though a sort key could be an expression; there is no
        // Express overload for it.
        return buildOfString("marker-sort-key", value);
    }
    //endregion MARKER

    //region HEATMAP
    // 表达式属性
    public static PropertyValue<String> heatmapRadius(String value) {
        // Heatmap radius and weight have only expression forms here; no numeric overload exists
        // for either.
        return buildOfExpress("heatmap-radius", value);
    }

    // 表达式属性
    public static PropertyValue<String> heatmapWeight(String value) {
        return buildOfExpress("heatmap-weight", value);
    }

    public static PropertyValue<Float> heatmapIntensity(float value) {
        return buildOfFloat("heatmap-intensity", value);
    }

    public static PropertyValue<Float> heatmapOpacity(float value) {
        return buildOfFloat("heatmap-opacity", value);
    }

    public static PropertyValue<Map> heatmapColor(Map value) {
        // The only caller of buildOfMap and so the only setter tagged ColorMap.
        return buildOfMap("heatmap-color", value);
    }

    public static PropertyValue<HeatMapType> heatmapType(HeatMapType value) {
        return new PropertyValue<>("heatmap-type", value, PropertyValue.ValueType.EnumType);
    }

    //endregion HEATMAP
    //region TEXT

    public static PropertyValue<AlignmentType> textPitchAlignment(AlignmentType value) {
        return new PropertyValue<>("text-pitch-alignment", value, PropertyValue.ValueType.EnumType);
    }

    public static PropertyValue<AlignmentType> textRotationAlignment(AlignmentType value) {
        return new PropertyValue<>("text-rotation-alignment", value, PropertyValue.ValueType.EnumType);
    }


    public static PropertyValue<String> textField(String value) {
        // textField and textFieldEx both take a String, so they cannot be overloads; the Ex suffix
        // selects the Express tag, while this one stores the text as a literal String.
        return buildOfString("text-field", value);
    }

    // 表达式属性
    public static PropertyValue<String> textFieldEx(String value) {
        // Writes the same "text-field" key as textField.
        return buildOfExpress("text-field", value);
    }

    public static PropertyValue<List<String>> textFont(List<String> value) {
        // The list form is tagged StringList; the String overload below shares the name but is
        // tagged Express, so a single font passed as a String is treated as an expression, not as
        // a one-name list.
        return new PropertyValue<>("text-font", value, PropertyValue.ValueType.StringList);
    }

    public static PropertyValue<String> textFont(String value) {
        return buildOfExpress("text-font", value);
    }

    public static PropertyValue<Float> textSize(float value) {
        return buildOfFloat("text-size", value);
    }

    // 表达式属性
    public static PropertyValue<String> textSize(String value) {
        // Expression form of "text-size"; from here on most text setters pair a typed overload
        // with a String one on the same key.
        return buildOfExpress("text-size", value);
    }

    public static PropertyValue<Float> textMaxWidth(float value) {
        return buildOfFloat("text-max-width", value);
    }

    public static PropertyValue<String> textMaxWidth(String value) {
        return buildOfExpress("text-max-width", value);
    }

    public static PropertyValue<Float> textLineHeight(float value) {
        return buildOfFloat("text-line-height", value);
    }

    public static PropertyValue<String> textLineHeight(String value) {
        return buildOfExpress("text-line-height", value);
    }

    public static PropertyValue<Float> textLetterSpacing(float value) {
        return buildOfFloat("text-letter-spacing", value);
    }

    public static PropertyValue<String> textLetterSpacing(String value) {
        return buildOfExpress("text-letter-spacing", value);
    }

    public static PropertyValue<TextJustifyType> textJustify(TextJustifyType value) {
        return new PropertyValue<>("text-justify", value, PropertyValue.ValueType.EnumType);
    }

    public static PropertyValue<String> textJustify(String value) {
        return buildOfExpress("text-justify", value);
    }

    public static PropertyValue<SymbolAnchorType> textAnchor(SymbolAnchorType value) {
        return new PropertyValue<>("text-anchor", value, PropertyValue.ValueType.EnumType);
    }

    // 表达式属性
    public static PropertyValue<String> textAnchor(String value) {
        return buildOfExpress("text-anchor", value);
    }

    public static PropertyValue<List<Float>> textAnchorXY(List<Float> value) {
        // Builds the value directly rather than through buildOfFloats, but with the same
        // FloatArray tag the helper would receive.
        return new PropertyValue<>("text-anchor-xy", value, PropertyValue.ValueType.FloatArray);
    }

    // 表达式属性
    public static PropertyValue<String> textAnchorXY(String value) {
        return buildOfExpress("text-anchor-xy", value);
    }

    public static PropertyValue<Float> textMaxAngle(float value) {
        return buildOfFloat("text-max-angle", value);
    }

    public static PropertyValue<String> textMaxAngle(String value) {
        return buildOfExpress("text-max-angle", value);
    }

    public static PropertyValue<Float> textRotate(float value) {
        return buildOfFloat("text-rotate", value);
    }

    public static PropertyValue<String> textRotate(String value) {
        return buildOfExpress("text-rotate", value);
    }

    public static PropertyValue<Float> textPadding(float value) {
        return buildOfFloat("text-padding", value);
    }

    public static PropertyValue<String> textPadding(String value) {
        return buildOfExpress("text-padding", value);
    }

    public static PropertyValue<Boolean> textUnique(boolean value) {
        // "text-unique" has only the boolean form.
        return buildOfBoolean("text-unique", value);
    }

    public static PropertyValue<List<Float>> textOffset(List<Float> value) {
        return buildOfFloats("text-offset", value, PropertyValue.ValueType.FloatArray);
    }

    // 表达式属性
    public static PropertyValue<String> textOffset(String value) {
        return buildOfExpress("text-offset", value);
    }

    public static PropertyValue<Boolean> textAllowOverlap(boolean value) {
        // true or false is tagged Boolean; the String overload below writes the same key tagged
        // Express.
        return buildOfBoolean("text-allow-overlap", value);
    }

    // 表达式属性
    public static PropertyValue<String> textAllowOverlap(String value) {
        return buildOfExpress("text-allow-overlap", value);
    }

    public static PropertyValue<Boolean> textIgnorePlacement(boolean value) {
        return buildOfBoolean("text-ignore-placement", value);
    }

    // 表达式属性
    public static PropertyValue<String> textIgnorePlacement(String value) {
        return buildOfExpress("text-ignore-placement", value);
    }

    public static PropertyValue<Boolean> textOptional(boolean value) {
        return buildOfBoolean("text-optional", value);
    }

    // 表达式属性
    public static PropertyValue<String> textOptional(String value) {
        return buildOfExpress("text-optional", value);
    }


    public static PropertyValue<Float> textOpacity(float value) {
        return buildOfFloat("text-opacity", value);
    }

    // 表达式属性
    public static PropertyValue<String> textOpacity(String value) {
        return buildOfExpress("text-opacity", value);
    }

    public static PropertyValue<String> textColor(@ColorInt int color) {
        // @ColorInt is a lint annotation only; any int compiles and is split into channels by
        // colorToRgbaString.
        return buildOfColor("text-color", color);
    }

    // 表达式属性
    public static PropertyValue<String> textColor(String value) {
        return buildOfExpress("text-color", value);
    }

    public static PropertyValue<String> textHaloColor(@ColorInt int color) {
        return buildOfColor("text-halo-color", color);
    }

    // 表达式属性
    public static PropertyValue<String> textHaloColor(String value) {
        return buildOfExpress("text-halo-color", value);
    }

    public static PropertyValue<Float> textHaloWidth(float value) {
        return buildOfFloat("text-halo-width", value);
    }

    // 表达式属性
    public static PropertyValue<String> textHaloWidth(String value) {
        return buildOfExpress("text-halo-width", value);
    }

    public static PropertyValue<Float> textHaloBlur(float value) {
        return buildOfFloat("text-halo-blur", value);
    }

    // 表达式属性
    public static PropertyValue<String> textHaloBlur(String value) {
        return buildOfExpress("text-halo-blur", value);
    }

    //text_bgName
    public static PropertyValue<String> textBgName(String value) {
        // The key keeps its mixed-case spelling "text-bgName"; textBgNameEx below writes the same
        // key with the Express tag.
        return buildOfString("text-bgName", value);
    }

    // 表达式属性
    public static PropertyValue<String> textBgNameEx(String value) {
        return buildOfExpress("text-bgName", value);
    }

    //text_bgColor
    public static PropertyValue<String> textBgColor(@ColorInt int color) {
        // Same rgba conversion as the other color setters, under the "text-bgColor" key.
        return buildOfColor("text-bgColor", color);
    }

    // 表达式属性
    public static PropertyValue<String> textBgColor(String value) {
        return buildOfExpress("text-bgColor", value);
    }
    //endregion TEXT

    //region ICON

    public static PropertyValue<Boolean> iconAllowOverlap(boolean value) {
        return buildOfBoolean("icon-allow-overlap", value);
    }

    public static PropertyValue<String> iconAllowOverlap(String value) {
        return buildOfExpress("icon-allow-overlap", value);
    }

    public static PropertyValue<Boolean> iconOptional(boolean value) {
        return buildOfBoolean("icon-optional", value);
    }

    public static PropertyValue<String> iconOptional(String value) {
        return buildOfExpress("icon-optional", value);
    }

    public static PropertyValue<Boolean> iconIgnorePlacement(boolean value) {
        return buildOfBoolean("icon-ignore-placement", value);
    }

    public static PropertyValue<String> iconIgnorePlacement(String value) {
        return buildOfExpress("icon-ignore-placement", value);
    }

    public static PropertyValue<AlignmentType> iconRotationAlignment(AlignmentType value) {
        // Shares AlignmentType with the pitch-alignment setters.
        return new PropertyValue<>("icon-rotation-alignment", value, PropertyValue.ValueType.EnumType);
    }

    public static PropertyValue<Float> iconSize(float value) {
        return buildOfFloat("icon-size", value);
    }

    // 表达式属性
    public static PropertyValue<String> iconSize(String value) {
        return buildOfExpress("icon-size", value);
    }

    public static PropertyValue<IconTextFitType> iconTextFit(IconTextFitType value) {
        // IconTextFitType allows None, Both, Width or Height.
        return new PropertyValue<>("icon-text-fit", value, PropertyValue.ValueType.EnumType);
    }

    public static PropertyValue<SymbolAnchorType> iconAnchor(SymbolAnchorType value) {
        return new PropertyValue<>("icon-anchor", value, PropertyValue.ValueType.EnumType);
    }

    // 表达式属性
    public static PropertyValue<String> iconAnchor(String value) {
        return buildOfExpress("icon-anchor", value);
    }

    public static PropertyValue<List<Float>> iconAnchorXY(List<Float> value) {
        return new PropertyValue<>("icon-anchor-xy", value, PropertyValue.ValueType.FloatArray);
    }

    // 表达式属性
    public static PropertyValue<String> iconAnchorXY(String value) {
        return buildOfExpress("icon-anchor-xy", value);
    }

    public static PropertyValue<List<Float>> iconTextFitPadding(List<Float> value) {
        // Stored as given and tagged FloatArray; no length check.
        return buildOfFloats("icon-text-fit-padding", value, PropertyValue.ValueType.FloatArray);
    }

    public static PropertyValue<List<Float>> textBgPadding(List<Float> value) {
        // Although it sits among the icon setters, it writes the "text-bgPadding" key; the list
        // form is tagged FloatArray and the String form below Express.
        return buildOfFloats("text-bgPadding", value, PropertyValue.ValueType.FloatArray);
    }
    public static PropertyValue<String> textBgPadding(String value) {
        return buildOfExpress("text-bgPadding", value);
    }
    public static PropertyValue<String> iconImage(String value) {
        // Literal image name tagged String; iconImageEx writes the same "icon-image" key as an
        // expression.
        return buildOfString("icon-image", value);
    }

    // 表达式属性
    public static PropertyValue<String> iconImageEx(String value) {
        return buildOfExpress("icon-image", value);
    }

    public static PropertyValue<Float> iconRotate(float value) {
        return buildOfFloat("icon-rotate", value);
    }

    // 表达式属性
    public static PropertyValue<String> iconRotate(String value) {
        return buildOfExpress("icon-rotate", value);
    }

    public static PropertyValue<Float> iconPadding(float value) {
        return buildOfFloat("icon-padding", value);
    }

    // 表达式属性
    public static PropertyValue<String> iconPadding(String value) {
        return buildOfExpress("icon-padding", value);
    }

    public static PropertyValue<List<Float>> iconOffset(List<Float> value) {
        // Stored as given and tagged FloatArray, like textOffset.
        return buildOfFloats("icon-offset", value, PropertyValue.ValueType.FloatArray);
    }

    // 表达式属性
    public static PropertyValue<String> iconOffset(String value) {
        return buildOfExpress("icon-offset", value);
    }


    public static PropertyValue<AlignmentType> iconPitchAlignment(AlignmentType value) {
        return new PropertyValue<>("icon-pitch-alignment", value, PropertyValue.ValueType.EnumType);
    }

    public static PropertyValue<Float> iconOpacity(float value) {
        return buildOfFloat("icon-opacity", value);
    }

    // 表达式属性
    public static PropertyValue<String> iconOpacity(String value) {
        return buildOfExpress("icon-opacity", value);
    }

    public static PropertyValue<String> iconColor(@ColorInt int color) {
        // Same rgba conversion as the other color setters, under the "icon-color" key.
        return buildOfColor("icon-color", color);
    }

    // 表达式属性
    public static PropertyValue<String> iconColor(String value) {
        return buildOfExpress("icon-color", value);
    }
    //endregion ICON

    //region CIRCLE
    public static PropertyValue<Float> circleRadius(float value) {
        // Circle setters offer only typed forms; none of them has an expression overload.
        return buildOfFloat("circle-radius", value);
    }

    public static PropertyValue<String> circleColor(@ColorInt int color) {
        return buildOfColor("circle-color", color);
    }

    public static PropertyValue<Float> circleBlur(float value) {
        return buildOfFloat("circle-blur", value);
    }

    public static PropertyValue<Float> circleOpacity(float value) {
        return buildOfFloat("circle-opacity", value);
    }

    public static PropertyValue<List<Float>> circleTranslate(List<Float> value) {
        return buildOfFloats("circle-translate", value, PropertyValue.ValueType.FloatArray);
    }

    public static PropertyValue<TranslateAnchorType> circleTranslateAnchor(TranslateAnchorType value) {
        // Uses the same TranslateAnchorType as fillTranslateAnchor.
        return new PropertyValue<>("circle-translate-anchor", value, PropertyValue.ValueType.EnumType);
    }

    public static PropertyValue<AlignmentType> circlePitchAlignment(AlignmentType value) {
        return new PropertyValue<>("circle-pitch-alignment", value, PropertyValue.ValueType.EnumType);
    }

    public static PropertyValue<Float> circleStrokeWidth(float value) {
        return buildOfFloat("circle-stroke-width", value);
    }

    public static PropertyValue<String> circleStrokeColor(@ColorInt int color) {
        return buildOfColor("circle-stroke-color", color);
    }

    public static PropertyValue<Float> circleStrokeOpacity(float value) {
        return buildOfFloat("circle-stroke-opacity", value);
    }

    // 圆环描边的两个虚线参数，按顺序传给渲染层
    public static PropertyValue<List<Float>> circleDashStroke(float dash, float gap) {
        // Arrays.asList returns a fixed-size view, so it is copied into a new resizable ArrayList.
        // The order is dash then gap: circleDashStroke(4f, 2f) stores [4.0, 2.0], with both floats
        // autoboxed.
        List<Float> dashValue = new ArrayList<>(Arrays.asList(dash, gap));
        return buildOfFloats("circle-dash-stroke", dashValue, PropertyValue.ValueType.FloatArray);
    }

    /* startAngle: 圆环起始角度
     * sweepAngle: 圆环扫过角度
     */
    public static PropertyValue<List<Float>> circleArc(float startAngle, float sweepAngle) {
        // Same two-element build as circleDashStroke with the start angle first: circleArc(90f,
        // 180f) stores [90.0, 180.0]. No range check, so negative angles or angles over 360 pass
        // through unchanged.
        List<Float> arcValue = new ArrayList<>(Arrays.asList(startAngle, sweepAngle));
        return buildOfFloats("circle-arc", arcValue, PropertyValue.ValueType.FloatArray);
    }

    public static PropertyValue<CircleRadiusScaleType> circleRadiusScale(CircleRadiusScaleType value) {
        // CircleRadiusScaleType allows only Map or Viewport.
        return new PropertyValue<>("circle-radius-scale", value, PropertyValue.ValueType.EnumType);
    }
    //endregion CIRCLE

    //region RASTER
    public static PropertyValue<Float> rasterOpacity(float value) {
        // The only raster setter: a single float tagged Float.
        return buildOfFloat("raster-opacity", value);
    }
    //endregion RASTER

    /**
     * Java type of value for {@link #heatmapType(HeatMapType)}
     */
    public enum HeatMapType {
        /**
         * Passed to heatmapType as the enum constant itself under the EnumType tag.
         */
        Circle,
        Square
    }

    /**
     * Java type of value for {@link #fillExtrusionHeightUnit(HeightUnit)}
     */
    public enum HeightUnit {
        Meter,
        Pixel
    }

    /**
     * Java type of value for {@link #lineCap(LineCapType)}
     */
    public enum LineCapType {
        Round,
        Butt,
        Square
    }

    /**
     * Java type of value for {@link #lineGradientType(LineGradientType)}
     */
    public enum LineGradientType {
        Interval,
        Linear
    }

    /**
     * Java type of value for {@link #lineJoin(LineJoinType)}
     */

    public enum LineJoinType {
        Miter,
        Bevel,
        Round
    }

    /**
     * Java type of value for {@link #markerPlacement(SymbolPlacementType)}
     */

    public enum SymbolPlacementType {
        Point,
        Line
    }


    /**
     * Java type of value for {@link #textJustify(PropertyFactory.TextJustifyType)}
     */

    public enum TextJustifyType {
        /**
         * Center, Left and Right also appear in SymbolAnchorType, but the enums are separate
         * types, so textJustify takes only TextJustifyType constants.
         */
        Center,
        Left,
        Right,
    }

    /**
     * Java type of value for {@link #textAnchor(PropertyFactory.SymbolAnchorType)}
     */

    public enum SymbolAnchorType {
        /**
         * Shared by textAnchor and iconAnchor; both also have String overloads that take
         * expression text instead of a constant.
         */
        Center,
        Left,
        Right,
        Top,
        Bottom,
        TopLeft,
        TopRight,
        BottomLeft,
        BottomRight,
        // 自定义属性
        Custom,
    }

    /**
     * Java type of value for:
     * <br/>{@link #textPitchAlignment(PropertyFactory.AlignmentType)}
     * <br/>{@link #textRotationAlignment(PropertyFactory.AlignmentType)}
     * <br/>{@link #iconRotationAlignment(PropertyFactory.AlignmentType)}
     * <br/>{@link #iconPitchAlignment(PropertyFactory.AlignmentType)}
     * <br/>{@link #circlePitchAlignment(PropertyFactory.AlignmentType)}
     */

    public enum AlignmentType {
        Map,
        Viewport,
        /**
         * Auto exists only in AlignmentType; CircleRadiusScaleType and TranslateAnchorType offer
         * just Map and Viewport.
         */
        Auto
    }

    /**
     * Java type of value for {@link #iconTextFit(PropertyFactory.IconTextFitType)}
     */

    public enum IconTextFitType {
        /**
         * None is a constant of its own, so a caller passes it explicitly rather than null.
         */
        None,
        Both,
        Width,
        Height,
    }

    /**
     * Java type of value for {@link #circleRadiusScale(PropertyFactory.CircleRadiusScaleType)}
     */

    public enum CircleRadiusScaleType {
        /**
         * Same two constant names as TranslateAnchorType, but a distinct type, so one cannot be
         * passed where the other is expected.
         */
        Map,
        Viewport
    }

    /**
     * Java type of value for:
     * <br/>{@link #fillTranslateAnchor(PropertyFactory.TranslateAnchorType)}
     * <br/>{@link #circleTranslateAnchor(PropertyFactory.TranslateAnchorType)}
     */
    public enum TranslateAnchorType {
        /**
         * Used by both fillTranslateAnchor and circleTranslateAnchor.
         */
        Map,
        Viewport
    }
}
