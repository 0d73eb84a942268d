package com.renrilin.advantage;

/**
 * BaseThemedFragment under the name ChooseSystemFragment, IncompatibleFragment and
 * MyZoneHelpFragment extend.
 */
public class BaseFragment extends BaseThemedFragment {
}
