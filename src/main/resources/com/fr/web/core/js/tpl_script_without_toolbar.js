FR.start({sessionID: "${sessionID}", type: "${panel_type}", paramPane: ${__pi__}, panel: ${panel_config}, toolbars: []}, function(FR, $, panel) {
${loading}
});
