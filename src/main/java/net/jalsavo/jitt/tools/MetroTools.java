package net.jalsavo.jitt.tools;

public class MetroTools {

}
