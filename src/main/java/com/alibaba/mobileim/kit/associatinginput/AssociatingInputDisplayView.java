package com.alibaba.mobileim.kit.associatinginput;

public class AssociatingInputDisplayView {
}
