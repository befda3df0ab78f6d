package com.veltebex.mapapi;

/**
 * Packs a 1/100000-degree point into 51 bits: longitude+18000000 in bits 0–25 (max 67108863 ≥
 * 36000000), latitude+9000000 in bits 26–50.
 */
public final class GeoCodec {

    /**
     * Decode a geocode to point.
     * @param code with 11 length.
     * @return point
     */
    public static final GeoPoint decode(String code) {
        // Bytes are read little-endian into the low 56 bits.
        byte[] buf = CodeTextConverter.decode(code, 11);

        long l =
            ((buf[0]&0xFFL)<<0)|
            ((buf[1]&0xFFL)<<8)|
            ((buf[2]&0xFFL)<<16)|
            ((buf[3]&0xFFL)<<24)|
            ((buf[4]&0xFFL)<<32)|
            ((buf[5]&0xFFL)<<40)|
            ((buf[6]&0xFFL)<<48);

        int lat = ((int)(l>>26))&0x01FFFFFF;
        int lon = ((int)(l))&0x03FFFFFF;

        // Offsets removed, e.g. a stored latitude of 12990000 gives 3990000.
        return new GeoPoint(lat-9000000, lon-18000000);
    }

    /**
     * 纬度 经度转换
     */
    public static final String encode(double latitude, double longitude) {
        // Truncates toward zero, e.g. 39.999999 gives 3999999.
        return encode((int)(latitude*100000), (int)(longitude*100000));
    }

    /**
     * Encode a point to geocode.
     * @param latE5 latitude in 1/100000 degree
     * @param lonE5 longitude in 1/100000 degree
     * @return geocode with 11 length.
     */
    public static final String encode(int latE5, int lonE5) {
        int x, y;

        // Offsets make valid input non-negative, e.g. latE5 -3390000 gives 5610000.
        x = (int)(latE5+9E06);
        y = (int)(lonE5+1.8E07);

        // Values outside the bit widths are masked and wrap without error.
        long l = (long)(0x3FFFFFF&y)|((long)(0x1FFFFFFL&x)<<26);

        // Byte 6 carries only bits 48–50.
        byte[] data = new byte[7];
        data[0] = (byte)(0xFF&(l>>0));
        data[1] = (byte)(0xFF&(l>>8));
        data[2] = (byte)(0xFF&(l>>16));
        data[3] = (byte)(0xFF&(l>>24));
        data[4] = (byte)(0xFF&(l>>32));
        data[5] = (byte)(0xFF&(l>>40));
        data[6] = (byte)(0xFF&(l>>48));

        return CodeTextConverter.encode(data, 11);
    }

    public static final String encode(GeoPoint point) {
        return encode(point.getLatitudeE5(), point.getLongitudeE5());
    }
}
