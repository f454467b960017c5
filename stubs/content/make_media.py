#!/usr/bin/env python3
# Stand-in for the app's content backend (not available): makes the placeholder media files the
# content server serves from www/. Only missing files are written.
# Usage: python3 stubs/content/make_media.py [file with one URL path per line ...]
import colorsys, os, struct, sys, wave, zlib

WWW = os.path.join(os.path.dirname(os.path.abspath(__file__)), "www")

# Weather condition icons: colours that tell the conditions apart.
WEATHER = {"sunny": (250, 200, 30), "partly_cloudy": (150, 190, 230), "cloudy": (140, 140, 150),
           "rain": (40, 90, 200), "storm": (80, 40, 110), "snow": (235, 240, 255), "fog": (200, 200, 190)}


def png(path, width, height, rgb):
    row = b"\x00" + bytes(rgb) * width
    raw = zlib.compress(row * height, 9)

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0)) \
        + chunk(b"IDAT", raw) + chunk(b"IEND", b"")
    write(path, data)


def colour():
    # The n-th image gets the n-th golden-ratio hue, alternating two lightnesses, so no two match.
    index = len([f for f in os.listdir(os.path.join(WWW, "img")) if f.endswith(".png")])
    hue = (index * 0.618034) % 1.0
    return tuple(int(c * 255) for c in colorsys.hls_to_rgb(hue, 0.45 if index % 2 else 0.62, 0.7))


def audio(path):
    # Half a second of a 440 Hz tone, 8 kHz mono, 8-bit WAV data (whatever the name's extension).
    import math
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with wave.open(path, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(8000)
        w.writeframes(bytes(int(128 + 60 * math.sin(2 * math.pi * 440 * i / 8000)) for i in range(4000)))


def video(path):
    # A bare ISO base media file: just the ftyp box.
    write(path, struct.pack(">I", 24) + b"ftypisom" + struct.pack(">I", 512) + b"isomiso2")


def page(path):
    write(path, b"<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Guide page</title></head>\n"
                b"<body><h1>Guide page</h1><p>Served by the content server stand-in.</p></body></html>\n")


def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def make(url_path):
    url_path = url_path.split("?")[0].strip()
    path = os.path.join(WWW, url_path.lstrip("/"))
    if not url_path.startswith("/") or os.path.exists(path):
        return
    name = os.path.basename(url_path)
    os.makedirs(os.path.join(WWW, "img"), exist_ok=True)
    if url_path.startswith("/img/") and name.endswith(".png"):
        stem = name[:-4]
        if url_path.startswith("/img/weather/"):
            png(path, 64, 64, WEATHER.get(stem, (128, 128, 128)))
        elif stem.endswith("_thumb") or "_" not in stem:
            png(path, 96, 96, colour())
        else:
            png(path, 320, 200, colour())
    elif url_path.startswith("/audio/"):
        audio(path)
    elif url_path.startswith("/video/"):
        video(path)
    elif name.endswith(".html"):
        page(path)
    else:
        return
    print("made", url_path)


if __name__ == "__main__":
    for condition in WEATHER:
        make("/img/weather/%s.png" % condition)
    for list_file in sys.argv[1:]:
        with open(list_file) as f:
            for line in f:
                if not line.startswith("#"):
                    make(line)
