/*
 * Lists PostGIS geometry type names: eight base types, each with an M-suffixed variant, plus the
 * generic GEOMETRY.
 */
package com.zalberio.midev.dp.jdbc.postgis;

/**
 * Supported PostGIS geometry types.
 */
enum PostGISGeometryType
{
    POINT,
    POINTM,
    LINESTRING,
    LINESTRINGM,
    POLYGON,
    POLYGONM,
    MULTIPOINT,
    MULTIPOINTM,
    MULTILINESTRING,
    MULTILINESTRINGM,
    MULTICURVE,
    MULTICURVEM,
    MULTIPOLYGON,
    MULTIPOLYGONM,
    GEOMETRYCOLLECTION,
    GEOMETRYCOLLECTIONM,
    GEOMETRY
}
