/*
 * A plain mutable holder: its setters store the screen's options and the detection thresholds, and
 * are overloaded by parameter type under one-letter names. Only the screen options have getters.
 * The whole object goes to FaceEngine.process with every frame. Nothing is validated or copied,
 * and colour strings are parsed only where they are used.
 */
package com.talvorix.uniplugin_bdface.a;

import java.util.ArrayList;
import java.util.List;

/** The screen's settings and the engine's thresholds, which the engine reads with each frame. */
public class FaceConfig {

    /**
     * Starts empty, so a config that is never given a list asks no actions even when g() is true.
     */
    private List<LivenessType> livenessList = new ArrayList<>();
    private boolean livenessRandom;
    private boolean livenessEnabled;
    /**
     * On by default; the screen creates its ToneGenerator in onCreate only when h() is true.
     */
    private boolean sound = true;
    private int cameraId;
    /**
     * Null by default; the screen adds a shadow only for a non-null, non-empty value.
     */
    private String textStroke;
    private String textColor = "#FFFFFF";
    private String backgroundColor = "#000000";
    private String roundColor = "#2196F3";
    /**
     * The thresholds from here down have no getters, so they reach the engine only inside the
     * config object.
     */
    private float blurness;
    private float brightness;
    private int cropSize;
    private int pitch;
    private int yaw;
    private int roll;
    private int minFaceSize;
    private float occlusion;
    private float notFace;
    private boolean qualityCheck;
    private int threads;

    /**
     * Keeps the caller's list itself; the screen shuffles its own copy, so this list keeps its
     * order.
     */
    public void a(List<LivenessType> livenessList) {
        this.livenessList = livenessList;
    }

    public void c(boolean livenessRandom) {
        this.livenessRandom = livenessRandom;
    }

    public void d(boolean livenessEnabled) {
        this.livenessEnabled = livenessEnabled;
    }

    public void b(boolean sound) {
        this.sound = sound;
    }

    public void f(int cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * The setter is chosen by the literal's type: a("#000") sets the stroke, a(2f) brightness,
     * a(2) pitch, a(true) qualityCheck and a(list) the actions.
     */
    public void a(String textStroke) {
        this.textStroke = textStroke;
    }

    public void b(String textColor) {
        this.textColor = textColor;
    }

    public void c(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void d(String roundColor) {
        this.roundColor = roundColor;
    }

    /** Text stroke colour; null when none is set. */
    public String a() {
        return textStroke;
    }

    /** Text colour. */
    public String b() {
        return textColor;
    }

    /** Colour of the mask around the round hole. */
    public String c() {
        return backgroundColor;
    }

    /** Ring colour. */
    public String d() {
        return roundColor;
    }

    /** The actions, in order. */
    public List<LivenessType> e() {
        return livenessList;
    }

    /** Whether the actions come in random order. */
    public boolean f() {
        return livenessRandom;
    }

    /** Whether the actions are asked at all. */
    public boolean g() {
        return livenessEnabled;
    }

    /** Whether a tone plays with each prompt. */
    public boolean h() {
        return sound;
    }

    /** The camera to open. */
    public int i() {
        return cameraId;
    }

    /**
     * The same holds for b: b(0.3f) sets blurness, b(3) yaw, b("#fff") textColor and b(true)
     * sound.
     */
    public void b(float blurness) {
        this.blurness = blurness;
    }

    public void a(float brightness) {
        this.brightness = brightness;
    }

    public void d(int cropSize) {
        this.cropSize = cropSize;
    }

    public void a(int pitch) {
        this.pitch = pitch;
    }

    public void b(int yaw) {
        this.yaw = yaw;
    }

    public void c(int roll) {
        this.roll = roll;
    }

    public void e(int minFaceSize) {
        this.minFaceSize = minFaceSize;
    }

    public void d(float occlusion) {
        this.occlusion = occlusion;
    }

    public void c(float notFace) {
        this.notFace = notFace;
    }

    public void a(boolean qualityCheck) {
        this.qualityCheck = qualityCheck;
    }

    public void g(int threads) {
        this.threads = threads;
    }
}
