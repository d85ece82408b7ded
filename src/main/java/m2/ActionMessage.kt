package m2

class ActionMessage
